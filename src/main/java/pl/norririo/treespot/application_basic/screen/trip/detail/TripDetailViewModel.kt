/*
 * Loads a trip for its detail screen with a query that adds trip attributes and difficulty. It
 * also holds a relay of full-screen states, which RouterTripDetailNavigator observes.
 */
package pl.norririo.treespot.application_basic.screen.trip.detail

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.viewState.FullScreenState
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemDetailViewModel
import pl.norririo.framework.treespot_framework.converters.TripConverter
import pl.norririo.framework.treespot_framework.entities.Trip
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql

/** A trip's screen: the trip with its difficulty, and whether its map fills the screen. */
class TripDetailViewModel : AbstractItemDetailViewModel<Trip>(ItemRepository(TripConverter())) {
    val fullScreenRelay = RxRelay<FullScreenState>()

    /**
     * Starts from all item columns, adds trip attributes and difficulty, then limits the id with
     * an EQ filter against itemId.
     */
    override fun createSqlById(itemId: Int): RawSql = ItemSqlBuilder().withAllForItem().withTripAttributes().withDifficulty()
        .filterById { FilterOption.EQ(it, itemId) }.buildSql()
}
