package pl.norririo.library.photo_gallery_library

import pl.norririo.library.photo_utils_library.Photo

/** One page of the gallery: a photo with an optional title and description under it. */
data class PhotoItem(val photo: Photo, val title: String? = null, val description: String? = null)
