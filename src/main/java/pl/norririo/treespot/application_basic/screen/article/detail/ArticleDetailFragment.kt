/*
 * Shows one article and fills it in from the item stream of the activity-scoped
 * ItemDetailViewModel, which it starts observing in onCreate. Once an item arrives, onItemLoaded
 * sets the date, the toolbar title and the share action. Two listeners drive the custom toolbar:
 * one moves it below the status bar from the window insets, and the other switches the title and
 * icon tint as the app bar collapses. The description HTML is rendered in a WebView, and photo
 * taps in the pager open the gallery.
 */
package pl.norririo.treespot.application_basic.screen.article.detail

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.appbar.AppBarLayout
import io.reactivex.Observable
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.fragment_article_detail.*
import kotlinx.android.synthetic.main.fragment_article_detail.view.*
import pl.norririo.framework.core.decorators.WebViewDecorator
import pl.norririo.framework.core.extensions.putIndex
import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.util.CustomWebViewClient
import pl.norririo.framework.core_treespot_framework.entities.Multimedia
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemDetailViewModel
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.gallery.TreespotGalleryActivity
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemDetail.AbstractItemDetailFragment
import pl.norririo.framework.treespot_framework.entities.Item
import pl.norririo.framework.treespot_framework.extensions.putIds
import pl.norririo.framework.treespot_framework.extensions.shareItem
import pl.norririo.library.android_utils_library.toDefaultString
import pl.norririo.library.state.ResponseModel
import pl.norririo.library.view_utils_library.loadColor
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.place.viewModel.ItemDetailViewModel
import pl.norririo.treespot.application_core.AppConstants

class ArticleDetailFragment : AbstractItemDetailFragment() {
    /**
     * The model is taken from the host activity, so it is the same instance the activity reads its
     * title from. Reading it while the fragment is detached throws, because activity is null then.
     */
    override val viewModel: AbstractItemDetailViewModel<Item> by lazy {
        activity?.run {
            ViewModelProviders.of(this)[ItemDetailViewModel::class.java]
        } ?: throw NullPointerException()
    }

    override val itemEmitter: Observable<out ResponseModel<Item>> by lazy {
        viewModel.itemEmitter
    }

    override val layoutId: Int = R.layout.fragment_article_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The subscription starts before any view exists, which is why onItemLoaded reaches its
        // views only through null-safe calls.
        observeItem()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        requireView().root_layout.apply {
            // Push the toolbar below the status bar
            setOnApplyWindowInsetsListener { _, insets ->
                toolbar_layout.layoutParams = (toolbar_layout.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    topMargin = insets.systemWindowInsetTop
                }
                insets
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = view.toolbar_layout
        val shareButton = toolbar.toolbar_share
        val toolbarTitle = toolbar.toolbar_title
        val backButton = toolbar.toolbar_back_button

        backButton?.onClick { activity?.onBackPressed() }

        app_bar_layout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, offset ->
            // Nearly collapsed: show the title and switch icons to the toolbar colours
            if ((toolbar_collapsing.height + offset) < (2 * ViewCompat.getMinimumHeight(toolbar_collapsing))) {
                toolbarTitle.visibility = View.VISIBLE
                shareButton.setColorFilter(
                    loadColor(context, R.color.baseFontColor),
                    PorterDuff.Mode.SRC_ATOP
                )
                backButton.setColorFilter(
                    loadColor(context, R.color.toolbarTintColor),
                    PorterDuff.Mode.SRC_ATOP
                )
            } else {
                toolbarTitle.visibility = View.GONE
                shareButton.setColorFilter(
                    loadColor(context, R.color.white),
                    PorterDuff.Mode.SRC_ATOP
                )
                backButton.setColorFilter(
                    loadColor(context, R.color.white),
                    PorterDuff.Mode.SRC_ATOP
                )
            }
        })
    }

    /**
     * Only photo ids reach the gallery, so pos in the unfiltered list becomes the count of photos
     * before it.
     */
    override val pagerClick: (List<Multimedia>, Int) -> Unit = { list, pos ->
        list.filter { it.isPhoto }
            .map { it.id }
            .also {
                Bundle().apply {
                    putIds(it)
                    // Example: for the list [photo, video, photo, photo] with pos 3, the first
                    // three entries hold 2 photos. Index 2 in the filtered ids then points at the
                    // fourth entry.
                    putIndex(list.take(pos).count { it.isPhoto })
                    context.startWithBundle(this, TreespotGalleryActivity::class.java)
                }
            }
    }

    override fun onItemLoaded(item: Item) {
        super.onItemLoaded(item)
        // The pattern uses the device's default locale for month names. A null dateAdd sets null
        // text, which leaves the field empty.
        item_date_add?.text = item.dateAdd?.toDefaultString(SimpleDateFormat("dd MMM yyyy"))
        view?.toolbar_layout?.toolbar_title?.text = item.name
        // The listener is rebound on every load, so sharing always uses the id and name of the
        // latest item.
        view?.toolbar_layout?.toolbar_share?.onClick {
            context.shareItem(item.id, item.name, AppConstants.citySlug)
        }
    }

    override fun prepareDescription(description: String, descriptionWebView: WebView?) {

        // Nothing is rendered when the WebView is absent.
        descriptionWebView?.run {
            webViewClient = CustomWebViewClient(this@ArticleDetailFragment.context, itemDetailPanel)
            BaseTreespotApplication.settings.fontSettings.run {
                settings.apply {
                    defaultTextEncodingName = "utf-8"
                }
                // The decorator chain ends in build, which yields the HTML string. Inside the
                // following apply blocks, this is that string, while setBackgroundColor and
                // loadDataWithBaseURL resolve to the enclosing WebView. The view becomes
                // transparent and loads the string as UTF-8 HTML with no base URL.
                WebViewDecorator().removeHorizontalScroll()
                    .setTextAligment("justify")
                    .setFont(WEB_VIEW_FONT_PATH, WEB_VIEW_FONT)
                    .setFontColor(WEB_VIEW_FONT_COLOR)
                    .setFontSize("17px")
                    .build(description)
                    .apply { setBackgroundColor(Color.TRANSPARENT) }
                    .apply { loadDataWithBaseURL(null, this, "text/html", "UTF-8", null) }
            }
        }
    }
}
