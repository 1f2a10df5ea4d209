package pl.norririo.library.lists.recyclerView.normal

import android.view.ViewGroup

/**
 * Creates the view holders of a list, one kind per view type.
 */
abstract class ViewHolderManager<T> {

    abstract fun createViewHolder(viewType: Int, parent: ViewGroup?): BaseViewHolder<T>

    open fun getType(item: T, position: Int): Int = 0
}
