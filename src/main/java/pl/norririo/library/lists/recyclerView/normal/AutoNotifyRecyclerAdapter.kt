package pl.norririo.library.lists.recyclerView.normal

import androidx.recyclerview.widget.DiffUtil
import pl.norririo.library.baseEntity.IdentifiableEntity

/**
 * Notifies only the rows that changed when items are set: rows are matched by id, compared by
 * compareContent, and a changed row gets the payload that payloadCreator makes.
 */
open class AutoNotifyRecyclerAdapter<T : IdentifiableEntity>(
    viewHolderManager: ViewHolderManager<T>,
    private val detectMoves: Boolean
) : MultiViewRecyclerAdapter<T>(viewHolderManager) {

    open val compareContent: (oldItem: T, newItem: T) -> Boolean = { oldItem, newItem -> oldItem == newItem }

    open val payloadCreator: (oldItem: T, newItem: T) -> Any? = { _, _ -> null }

    override fun onItemsChanged(oldItems: List<T>, newItems: List<T>) {
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = oldItems.size
            override fun getNewListSize() = newItems.size
            override fun areItemsTheSame(oldPosition: Int, newPosition: Int) =
                oldItems[oldPosition].equalsById(newItems[newPosition])
            override fun areContentsTheSame(oldPosition: Int, newPosition: Int) =
                compareContent(oldItems[oldPosition], newItems[newPosition])
            override fun getChangePayload(oldPosition: Int, newPosition: Int) =
                payloadCreator(oldItems[oldPosition], newItems[newPosition])
        }, detectMoves).dispatchUpdatesTo(this)
    }
}
