/*
 * Shows a panorama for one item, plus a panel that names the item and opens its detail screen when
 * tapped. When the item id arrives, a coroutine on the IO dispatcher runs two queries: one for the
 * item's simple record and one for a PANORAMA multimedia row linked to that item. A found panorama
 * forces the success state and starts a Glide bitmap load, which prefers a local file over the
 * remote URL and hands the bitmap to the VrPanoramaView in mono mode. The panel is shown or hidden
 * on the main dispatcher, depending on whether the item was found. Separately, onViewStateRestored
 * turns off the view's info and fullscreen buttons.
 */
package pl.norririo.treespot.application_basic.screen.panorama.detail

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.vr.sdk.widgets.pano.VrPanoramaView
import java.io.File
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pl.norririo.coroutinedispatchers.DispatcherProvider
import pl.norririo.framework.core_database.types.MultimediaType
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.entities.Multimedia
import pl.norririo.framework.core_treespot_framework.file.FileType
import pl.norririo.framework.core_treespot_framework.imageManager.ImageSize
import pl.norririo.framework.core_treespot_framework.imageManager.UrlProvider
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_database.sqlBuilder.MultimediaSqlBuilder
import pl.norririo.framework.treespot_framework.converters.SimpleItemConverter
import pl.norririo.framework.treespot_framework.extensions.startWithItemId
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.framework.treespot_framework.repository.multimediaRepository.MultimediaRepository
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.state.ResponseState
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.place.detail.ItemDetailActivity

class PanoramaDetailFragment : ArgumentProcessorFragment() {

    override val layoutId = R.layout.fragment_panorama_detail

    /**
     * The base class handles the id first. Everything after it runs in a coroutine, so each
     * requireView call below needs the fragment's view to still exist when that block runs.
     */
    override fun hasItemId(itemId: Int, savedInstanceState: Bundle?) {
        super.hasItemId(itemId, savedInstanceState)
        launch(DispatcherProvider.IO) {
            // Selects the simple item columns for the one row whose id equals itemId.
            val simpleItemSql = ItemSqlBuilder().withSimple()
                .filterById { FilterOption.EQ(it, itemId) }.buildSql()
            val simpleItemRepository = ItemRepository(SimpleItemConverter())
            // Both filters must match: type PANORAMA and the same itemId. A panorama row for a
            // different item is never picked.
            val panoramaSql = MultimediaSqlBuilder().withItemId().withType()
                .filterByType { FilterOption.EQ(it, MultimediaType.PANORAMA) }
                .filterByItemId { FilterOption.EQ(it, itemId) }.buildSql()
            val multimediaRepository = MultimediaRepository()
            // The two queries run one after the other on IO. A null result means no matching row.
            val item = simpleItemRepository.simpleGetAndConvertItem(simpleItemSql)
            val panoramaMultimedia = multimediaRepository.simpleGetAndConvertItem(panoramaSql)
            // Without a panorama row, no success state is forced and nothing is loaded into the
            // panorama view.
            panoramaMultimedia?.let {
                forceActivityState(ResponseState.SUCCESS)
                loadPanorama(it)
            }
            item?.let { foundItem ->
                withContext(DispatcherProvider.MAIN) {
                    // The panel is touched only on the main dispatcher, because view changes have
                    // to run there.
                    requireView().findViewById<ConstraintLayout>(R.id.panorama_place_detail_panel).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.place_name).text = foundItem.name
                    requireView().findViewById<ConstraintLayout>(R.id.panorama_place_detail_panel).onClick {
                        // Opens ItemDetailActivity with the found item's id, not with the itemId
                        // argument.
                        context.startWithItemId(foundItem.id, ItemDetailActivity::class.java)
                    }
                }
            } ?: run {
                // With no item found, the panel is hidden entirely and takes no layout space.
                withContext(DispatcherProvider.MAIN) {
                    requireView().findViewById<ConstraintLayout>(R.id.panorama_place_detail_panel).visibility = View.GONE
                }
            }

        }

    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // The safe call skips setup if the layout has no view with this id.
        requireView().findViewById<VrPanoramaView>(R.id.panorama_view)?.apply {
            setInfoButtonEnabled(false)
            setFullscreenButtonEnabled(false)
        }
    }

    /**
     * The request uses the multimedia row's own id. submit() loads with no view target, so the
     * bitmap reaches the screen only through the listener below.
     */
    private fun loadPanorama(multimedia: Multimedia) {
        multimedia.run {
            preparePanoramaRequest(requireContext(), id)
                .listener(object : RequestListener<Bitmap> {
                    // Returning true marks the failure as handled. No error is shown, and the
                    // panorama view keeps whatever it had.
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        isFirstResource: Boolean
                    ) = true

                    // Returning true tells Glide the resource was consumed here. TYPE_MONO loads
                    // the bitmap as one monoscopic image rather than a stereo pair.
                    override fun onResourceReady(
                        resource: Bitmap?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        requireView().findViewById<VrPanoramaView>(R.id.panorama_view)?.apply {
                            loadImageFromBitmap(resource, VrPanoramaView.Options().apply {
                                inputType = VrPanoramaView.Options.TYPE_MONO
                            })
                        }
                        return true
                    }
                })
                .submit()
        }
    }

    companion object {
        // Prefers a locally stored panorama file and falls back to the remote picture URL.
        fun preparePanoramaRequest(context: Context, panoramaId: Int): RequestBuilder<Bitmap> {
            // The PANORAMA file provider gives the folder that is searched for a local copy.
            val fileProvider = BaseTreespotApplication.fileSettings
                .getFileProvider(FileType.PANORAMA)
            // Takes the first file named after the id, whatever its extension. listFiles() gives
            // null for a missing or unreadable folder, which leads to the remote URL.
            val cachedFile = File(fileProvider.getPath()).listFiles()?.find {
                // The whole base name must equal the id. For id 42, "42.jpg" and "42.png" match,
                // but "420.jpg" and "42_a.jpg" do not.
                it.nameWithoutExtension == "$panoramaId"
            }
            // Both branches return a bitmap request that has not started yet. The remote branch
            // asks UrlProvider for the XXLARGE picture URL of the same id.
            return if (cachedFile != null) {
                Glide.with(context)
                    .asBitmap()
                    .load(cachedFile)
            } else Glide.with(context)
                .asBitmap()
                .load(UrlProvider.getItemPictureUrl(panoramaId, ImageSize.XXLARGE))
        }
    }

}
