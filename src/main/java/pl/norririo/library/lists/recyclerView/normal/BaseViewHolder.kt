package pl.norririo.library.lists.recyclerView.normal

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun bind(position: Int, entity: T)

    /**
     * Binds only what the change payloads carry. A holder without a partial bind binds in full.
     */
    open fun bindWithPayload(position: Int, t: T, payloads: List<Any>) = bind(position, t)
}
