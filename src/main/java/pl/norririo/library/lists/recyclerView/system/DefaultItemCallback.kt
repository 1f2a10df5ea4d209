package pl.norririo.library.lists.recyclerView.system

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil
import pl.norririo.library.baseEntity.IdentifiableEntity

/**
 * Items are the same record when their ids match, and unchanged when they are equal.
 */
open class DefaultItemCallback<T : IdentifiableEntity> : DiffUtil.ItemCallback<T>() {

    override fun areItemsTheSame(oldItem: T, newItem: T) = oldItem.equalsById(newItem)

    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(first: T, second: T) = first == second
}
