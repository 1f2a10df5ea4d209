package pl.norririo.library.photo_gallery_library

/** Builds a gallery that opens at the chosen page. */
class PhotoGalleryBuilder {
    private var currentItem = 0

    fun setCurrentItem(index: Int) = apply { currentItem = index }

    fun build() = PhotoGalleryFragment.newInstance(currentItem)
}
