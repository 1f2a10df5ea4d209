package pl.norririo.library.lists.recyclerView

/**
 * Travels with a list handed to an adapter and tells what to do besides showing it.
 */
enum class ScreenModelTag {
    EMPTY_TAG,
    SCROLL_TO_TOP
}
