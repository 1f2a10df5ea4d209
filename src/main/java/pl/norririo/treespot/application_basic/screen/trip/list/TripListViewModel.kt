package pl.norririo.treespot.application_basic.screen.trip.list

import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemListViewModel
import pl.norririo.framework.treespot_framework.converters.SimpleTripConverter
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.framework.treespot_framework.repository.ItemRepository

/** Trips as list rows. */
class TripListViewModel : AbstractItemListViewModel<SimpleTrip>(ItemRepository(SimpleTripConverter()))
