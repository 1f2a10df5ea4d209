/*
 * Shows an item's detail on the about-region screen, reading the item from the ItemDetailViewModel
 * it shares with the hosting activity. Photo taps in the pager open the gallery with the photo ids
 * and a photo-only index. A back button in the layout calls the activity's back handling. The
 * description is styled as HTML and loaded into a transparent web view.
 */
package pl.norririo.treespot.application_basic.screen.article.about_region

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import androidx.lifecycle.ViewModelProviders
import io.reactivex.Observable
import pl.norririo.framework.core.decorators.WebViewDecorator
import pl.norririo.framework.core.extensions.putIndex
import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.entities.Multimedia
import pl.norririo.framework.core_treespot_framework.util.CustomWebViewClient
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemDetailViewModel
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.gallery.TreespotGalleryActivity
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemDetail.AbstractItemDetailFragment
import pl.norririo.framework.treespot_framework.entities.Item
import pl.norririo.framework.treespot_framework.extensions.putIds
import pl.norririo.library.state.ResponseModel
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.place.viewModel.ItemDetailViewModel

class AboutRegionDetailFragment : AbstractItemDetailFragment() {

    override val viewModel: AbstractItemDetailViewModel<Item> by lazy {
        // Uses the activity as scope so it shares the activity's ItemDetailViewModel, and throws
        // NullPointerException if first read while the fragment has no activity.
        ViewModelProviders.of(activity ?: throw NullPointerException()).get(ItemDetailViewModel::class.java)
    }

    override val itemEmitter: Observable<out ResponseModel<Item>> by lazy { viewModel.itemEmitter }
    override val layoutId = R.layout.fragment_about_region_detail
    override val pagerClick: (List<Multimedia>, Int) -> Unit = { multimediaList, i ->
        Bundle().apply {
            // The gallery gets the ids of photo entries only, so the index i becomes the count of
            // photos before it.
            val photos = multimediaList.filter { it.isPhoto }.map { it.id }
            putIds(photos)
            // For example, with photo, video, photo, photo and i = 2, the ids of the three photos
            // are put and the index is 1.
            putIndex(multimediaList.take(i).count { it.isPhoto })
            context.startWithBundle(this, TreespotGalleryActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeItem()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // The lookup may yield null, in which case no click listener is set.
        requireView().findViewById<ImageView>(R.id.toolbar_back_button)?.apply {
            onClick {
                activity?.onBackPressed()
            }
        }
    }

    override fun prepareDescription(description: String, descriptionWebView: WebView?) {
        descriptionWebView?.apply {
            webViewClient = CustomWebViewClient(this@AboutRegionDetailFragment.context, itemDetailPanel as View)

            val fontSettings = BaseTreespotApplication.settings.fontSettings
            settings.apply {
                defaultTextEncodingName = "utf-8"
            }

            // Wraps the raw description in HTML that removes horizontal scrolling, justifies the
            // text and applies the app's web view font, its colour and a 17px size.
            val html = WebViewDecorator()
                .removeHorizontalScroll()
                .setTextAligment("justify")
                .setFont(fontSettings.WEB_VIEW_FONT_PATH, fontSettings.WEB_VIEW_FONT)
                .setFontColor(fontSettings.WEB_VIEW_FONT_COLOR)
                .setFontSize("17px")
                .build(description)
            // Transparent so whatever is behind the web view shows instead of its default
            // background.
            this.setBackgroundColor(Color.TRANSPARENT)
            // No base URL is given, and the UTF-8 encoding here matches the default encoding set
            // above.
            this.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)

        }
    }
}
