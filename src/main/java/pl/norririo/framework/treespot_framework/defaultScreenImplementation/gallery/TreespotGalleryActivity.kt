/*
 * Shows a photo gallery built from intent extras, filling a list on the IO dispatcher and handing
 * it to a gallery fragment on the main thread. A parcelable item provider, when present, supplies
 * every item; otherwise items come from multimedia ids, followed by an optional url. The coroutine
 * scope is tied to the activity through a job that onDestroy cancels.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.gallery

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pl.norririo.coroutinedispatchers.DispatcherProvider
import pl.norririo.framework.core.extensions.getIndex
import pl.norririo.framework.core_treespot_framework.R
import pl.norririo.framework.core_treespot_framework.imageManager.ImageSize
import pl.norririo.framework.core_treespot_framework.imageManager.UrlProvider
import pl.norririo.framework.treespot_framework.extensions.getIds
import pl.norririo.framework.treespot_framework.repository.multimediaRepository.MultimediaRepository
import pl.norririo.library.android_utils_library.getURL
import pl.norririo.library.photo_gallery_library.PhotoGalleryBuilder
import pl.norririo.library.photo_gallery_library.PhotoItem
import pl.norririo.library.photo_utils_library.Photo

/**
 *  Activity which shows photo gallery for a given photo url or treespot items.
 *
 *  Reads from intent extras: url, index of the first shown item, ids of shown items,
 *  or a photo item provider written by TreespotGalleryConfigurator.Writer.
 */

class TreespotGalleryActivity : AppCompatActivity(), CoroutineScope {

    private val job = Job()
    /**
     * Launches default to the main dispatcher, and the job lets onDestroy cancel every coroutine
     * started from this scope.
     */
    override val coroutineContext: CoroutineContext = DispatcherProvider.main + job

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)

        val url = intent.extras?.getURL()
        val index = intent.extras?.getIndex()
        val ids = intent.extras?.getIds()
        // Filled on the IO dispatcher and read on the main thread only after the filling ends,
        // because withContext runs after the loading steps.
        val photoItems = ArrayList<PhotoItem>()
        val photoItemProvider = TreespotGalleryConfigurator.Reader(intent.extras).photoItemProvider

        launch(DispatcherProvider.IO) {

            // When the activity is recreated with saved state, nothing is loaded and no new
            // fragment is added.
            savedInstanceState?.let { return@launch }

            if (photoItemProvider == null) {
                ids?.let {
                    // Ids are loaded one after another, each blocking the IO thread until the
                    // repository returns; the picture url comes from the id at XXLARGE size, and
                    // the author becomes the description.
                    it.forEach { id ->
                        val multimedia = MultimediaRepository().loadMultimedia(id).blockingGet()
                        photoItems.add(PhotoItem(
                                photo = Photo.Url(UrlProvider.getItemPictureUrl(id, ImageSize.XXLARGE)),
                                title = multimedia.title,
                                description = multimedia.author))
                    }
                }

                // The url photo is appended after all id items, so with two ids and a url the url
                // photo sits at index 2.
                if (!url.isNullOrEmpty()) {
                    photoItems.add(PhotoItem(Photo.Url(url)))
                }
            } else {
                photoItems.addAll(photoItemProvider.loadPhotoItems())
            }

            withContext(DispatcherProvider.main) {
                // Without an index extra no gallery fragment is created and the screen stays
                // empty.
                index?.let {
                    val photoGallery = PhotoGalleryBuilder().setCurrentItem(it).build()
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.fragment_container, photoGallery)
                            .commitAllowingStateLoss()
                    photoGallery.load(photoItems)
                }
            }
        }
    }

    override fun onDestroy() {
        // Cancelling the job stops a pending switch to the main thread, so no fragment transaction
        // is started for a destroyed activity.
        job.cancel()
        super.onDestroy()
    }
}
