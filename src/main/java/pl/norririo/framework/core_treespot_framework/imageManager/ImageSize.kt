package pl.norririo.framework.core_treespot_framework.imageManager

/** Image sizes the content server renders, named in its URLs by text. */
enum class ImageSize(val text: String) {
    SMALL("small"), MEDIUM("medium"), XXLARGE("xxlarge")
}
