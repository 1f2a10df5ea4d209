/*
 * Passes a photo item provider to the gallery activity through a bundle: Writer stores the
 * parcelable under a shared key and starts the activity with the bundle as extras, and Reader
 * takes it back out on the activity side.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.gallery

import android.content.Context
import android.content.Intent
import android.os.Bundle
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core_treespot_framework.gallery.PhotoItemProvider

/**
 * The private constructor allows no instances; only the nested Writer and Reader use the key.
 */
abstract class TreespotGalleryConfigurator private constructor() {

    companion object {
        private val PHOTO_PROVIDER_KEY = "photo_provider_key"
    }

    /**
     * @param bundle - bundle as a holder of arguments needed to start this view (not necessary)
     */
    class Writer(private val bundle: Bundle = Bundle()) {

        /**
         * Call before start, since start copies the bundle into the intent.
         */
        fun withPhotoProvider(provider: PhotoItemProvider) {
            bundle.putParcelable(PHOTO_PROVIDER_KEY, provider)
        }

        /**
         * The activity shows nothing unless the bundle also holds an index, which this class never
         * writes.
         */
        fun start(context: Context) {
            val intent = Intent(context, TreespotGalleryActivity::class.java)
                    .apply { putExtras(bundle) }
            context.startWithDefaultAnimation(intent)
        }
    }

    class Reader(bundle: Bundle?) {
        /**
         * Null when the bundle is null or holds no provider under the key.
         */
        val photoItemProvider = bundle?.getParcelable<PhotoItemProvider>(PHOTO_PROVIDER_KEY)
    }
}
