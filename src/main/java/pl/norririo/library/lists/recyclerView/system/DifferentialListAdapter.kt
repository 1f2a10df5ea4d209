/*
 * Row types and holders come from the ViewHolderManager, and rows are read with getItem from the
 * list ListAdapter holds, so each lookup sees the list the last finished diff put in place. Binds
 * that carry payloads go to bindWithPayload.
 */
package pl.norririo.library.lists.recyclerView.system

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import pl.norririo.library.baseEntity.IdentifiableEntity
import pl.norririo.library.lists.recyclerView.normal.BaseViewHolder
import pl.norririo.library.lists.recyclerView.normal.ViewHolderManager

/**
 * A list that works out the changes between submitted lists off the main thread and updates only
 * the rows that changed. A row click reports the row's view type, its position and its item.
 */
open class DifferentialListAdapter<T : IdentifiableEntity>(
    private val viewHolderManager: ViewHolderManager<T>,
    itemCallback: DiffUtil.ItemCallback<T> = DefaultItemCallback()
) : ListAdapter<T, BaseViewHolder<T>>(itemCallback) {

    /**
     * Null until setOnViewClicked is called, so earlier clicks are ignored.
     */
    private var onViewClicked: ((Int, Int, T) -> Unit)? = null

    fun setOnViewClicked(listener: (viewType: Int, position: Int, item: T) -> Unit) {
        onViewClicked = listener
    }

    /**
     * A manager that keeps the default getType returns 0 for every row, so all rows share one
     * holder kind.
     */
    override fun getItemViewType(position: Int) = viewHolderManager.getType(getItem(position), position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<T> =
        viewHolderManager.createViewHolder(viewType, parent).also { holder ->
            holder.itemView.setOnClickListener {
                // The position is read at click time, not at creation, because a recycled holder
                // shows other rows. NO_POSITION means the row's place is not known, for example
                // while it is being removed, and then the click is dropped.
                val position = holder.adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onViewClicked?.invoke(holder.itemViewType, position, getItem(position))
                }
            }
        }

    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int) =
        holder.bind(position, getItem(position))

    /**
     * RecyclerView passes an empty payload list when there is no partial change, so that case
     * binds in full.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) holder.bind(position, getItem(position))
        else holder.bindWithPayload(position, getItem(position), payloads)
    }
}
