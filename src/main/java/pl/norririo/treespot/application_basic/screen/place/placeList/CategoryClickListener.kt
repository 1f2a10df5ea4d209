package pl.norririo.treespot.application_basic.screen.place.placeList

/**
 * Callback a host implements to react when a category is clicked.
 */
interface CategoryClickListener {
    fun onCategoryClicked()
}
