/*
 * Base for the parent rows of an expandable list, with one bind for a parent that has children and
 * a separate bindEmpty for one without; the caller picks which to call.
 */
package pl.norririo.library.lists.recyclerView.expandable

import android.view.View
import com.bignerdranch.expandablerecyclerview.ParentViewHolder
import com.bignerdranch.expandablerecyclerview.model.Parent

abstract class BaseParentViewHolder<P : Parent<C>, C>(itemView: View) : ParentViewHolder<P, C>(itemView) {

    abstract fun bind(position: Int, parent: P)

    /**
     * Binds a parent that has no children.
     */
    abstract fun bindEmpty(position: Int, parent: P)
}
