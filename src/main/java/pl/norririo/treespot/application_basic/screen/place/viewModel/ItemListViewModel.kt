package pl.norririo.treespot.application_basic.screen.place.viewModel

import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemListViewModel
import pl.norririo.framework.treespot_framework.converters.SimpleItemConverter
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.repository.ItemRepository

/** Places as list rows. */
class ItemListViewModel : AbstractItemListViewModel<SimpleItem>(ItemRepository(SimpleItemConverter()))
