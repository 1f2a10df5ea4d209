package pl.norririo.framework.treespot_framework.defaultScreenImplementation.list

import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.library.lists.recyclerView.normal.AutoNotifyRecyclerAdapter
import pl.norririo.library.lists.recyclerView.normal.ViewHolderManager

/** A list of items that redraws only the rows whose item changed. */
class ItemAutoNotifyAdapter<T : AbstractSimpleItem>(viewHolderManager: ViewHolderManager<T>) :
    AutoNotifyRecyclerAdapter<T>(viewHolderManager, false)
