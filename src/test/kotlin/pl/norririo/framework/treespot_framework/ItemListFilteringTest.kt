/*
 * Robolectric tests of the place list and the filter panel, run on the databases prepared before
 * each test. shownIds drives an ItemListViewModel through loading, category options and a name,
 * then waits for the list those steps settle on.
 */
package pl.norririo.framework.treespot_framework

import org.junit.Assert.assertEquals
import org.junit.Before
import pl.norririo.treespot.application_basic.screen.guideDatabases
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_database.types.ItemType
import pl.norririo.framework.treespot_framework.baseViewModel.TreespotFilterViewModel
import pl.norririo.framework.treespot_framework.staticFactories.fromCategoryIdsInItem
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.units_library.time.Minute
import pl.norririo.treespot.application_basic.screen.place.viewModel.ItemListViewModel
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ItemListFilteringTest {
    @Before
    fun databases() = guideDatabases()


    /**
     * Loading, options and name each make the view model emit. debounce(500 ms) passes on only a
     * list that nothing follows within half a second, so blockingFirst gets the settled list, and
     * timeout fails the test after 5 s. The cast throws if that state is not Loaded, and sorting
     * makes the check ignore row order.
     */
    private fun shownIds(filterOptions: List<FilterOption>, name: String = ""): List<Int> = ItemListViewModel().run {
        // Only PLACE items are queried: filterByType is given a lambda that turns the column it
        // receives into an EQ option.
        loadItems(ItemSqlBuilder().withSimple().filterByType { FilterOption.EQ(it, ItemType.PLACE) })
        applyFilterOptions(filterOptions)
        nameFilterRelay.pushToRelay(name)
        (filteredListEmitter.debounce(500, TimeUnit.MILLISECONDS).timeout(5, TimeUnit.SECONDS).blockingFirst() as ListScreenModel.Loaded).data.map { it.id }.sorted()
    }

    @Test
    fun `a list narrows to the picked categories and the typed name`() {
        assertEquals(listOf(1, 2, 3), shownIds(emptyList()))
        // Category 2 hides item 1; categories 3 and 2 together with the name SMOGORZ leave only
        // item 3.
        assertEquals(listOf(2, 3), shownIds(listOfNotNull(listOf(2).fromCategoryIdsInItem())))
        assertEquals(listOf(3), shownIds(listOfNotNull(listOf(3, 2).fromCategoryIdsInItem()), name = "SMOGORZ"))
        assertEquals(listOf(1), shownIds(listOfNotNull(listOf(3).fromCategoryIdsInItem())))
    }

    @Test
    fun `the filter panel offers the type's categories with their subcategories and the longest trip`() {
        val viewModel = TreespotFilterViewModel()
        // The categories come as a stream, so timeout turns a missing emission into a failure
        // after 5 s instead of a hang.
        val categories = viewModel.loadCategoriesForFilterDialog(CategoryType.PLACE).timeout(5, TimeUnit.SECONDS).blockingFirst()
        assertEquals(listOf(1 to listOf(2, 3)), categories.map { it.parentCategory.id to it.childCategories.map { child -> child.id } })
        // Unlike the categories, the longest trip length and duration are returned directly, with
        // nothing to wait for.
        assertEquals(2, viewModel.loadMaxTripLength())
        assertEquals(Minute(30), viewModel.loadMaxTripDuration())
    }
}
