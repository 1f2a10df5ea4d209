/*
 * Configures the item detail view model by passing the abstract base an item repository built with
 * an item converter, plus a multimedia query builder and a query for loading one item by id. It
 * also holds a lazily created media manager and a second repository whose converter yields
 * SimpleTrip values.
 */
package pl.norririo.treespot.application_basic.screen.place.viewModel

import github.com.coneey.rxaudiomanager.simpleMediaManager.SimpleMediaManager
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_database.sqlBuilder.MultimediaSqlBuilder
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemDetailViewModel
import pl.norririo.framework.treespot_framework.converters.ItemConverter
import pl.norririo.framework.treespot_framework.converters.SimpleTripConverter
import pl.norririo.framework.treespot_framework.entities.Item
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sorter.SortOption
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql

class ItemDetailViewModel : AbstractItemDetailViewModel<Item>(ItemRepository(ItemConverter())) {
    /**
     * Adds author, type, role and item id to the multimedia query and sorts ascending through
     * sortByOrdinary.
     */
    override val multimediaSqlBuilder: MultimediaSqlBuilder = MultimediaSqlBuilder()
            .withAuthor()
            .withType()
            .withRole()
            .withItemId()
            .sortByOrdinary { SortOption.ASC(it) }


    /**
     * Requests all item data, filtered by equality on the id, so an itemId of 5 gives an EQ filter
     * on 5.
     */
    override fun createSqlById(itemId: Int): RawSql {
        return ItemSqlBuilder()
                .withAllForItem()
                .filterById { FilterOption.EQ(it, itemId) }
                .buildSql()
    }

    /**
     * Created only on first access, so no media manager exists until something reads this
     * property.
     */
    val mediaManager: SimpleMediaManager by lazy { SimpleMediaManager() }

    /**
     * Uses the same repository class as the base, but its converter produces SimpleTrip instead of
     * Item.
     */
    val tripsInItemRepository: ItemRepository<SimpleTrip> = ItemRepository(SimpleTripConverter())
}
