package pl.norririo.treespot.application_basic.screen.filter

/** Shows the title of the categories picked in a category dialog. */
interface CategoryFilterTitleListener {
    fun onNewCategoryTitle(title: String)
}
