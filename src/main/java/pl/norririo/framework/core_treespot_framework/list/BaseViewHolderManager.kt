package pl.norririo.framework.core_treespot_framework.list

import android.view.ViewGroup
import pl.norririo.library.lists.recyclerView.normal.BaseViewHolder
import pl.norririo.library.lists.recyclerView.normal.ViewHolderManager

/** A list with one kind of row, made by the creator. */
class BaseViewHolderManager<T>(private val viewHolderCreator: (ViewGroup?) -> BaseViewHolder<T>) : ViewHolderManager<T>() {
    override fun createViewHolder(viewType: Int, parent: ViewGroup?): BaseViewHolder<T> = viewHolderCreator(parent)
}
