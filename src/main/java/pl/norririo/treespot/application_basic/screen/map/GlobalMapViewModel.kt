/*
 * Gives the global map its data through two repositories, one converting rows to simple trips and
 * one to simple items.
 */
package pl.norririo.treespot.application_basic.screen.map

import pl.norririo.framework.treespot_framework.converters.SimpleItemConverter
import pl.norririo.framework.treespot_framework.converters.SimpleTripConverter
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.AbstractMapViewModel
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.framework.treespot_framework.repository.ItemRepository

/**
 * The repositories are passed in the order of the type parameters: trips first, then items.
 */
class GlobalMapViewModel : AbstractMapViewModel<SimpleTrip, SimpleItem>(
    ItemRepository(SimpleTripConverter()), ItemRepository(SimpleItemConverter())
)
