package pl.norririo.library.photo_utils_library

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A photo and where it is loaded from.
 */
sealed class Photo {
    data class Url(val url: String) : Photo() {
        override suspend fun get(context: Context): Bitmap? = withContext(Dispatchers.IO) {
            runCatching { Glide.with(context).asBitmap().load(url).submit().get() }.getOrNull()
        }
    }

    /**
     * The photo's bitmap, or null when it can't be loaded.
     */
    abstract suspend fun get(context: Context): Bitmap?
}
