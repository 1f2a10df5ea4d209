/*
 * Base for the child rows of an expandable list: a subclass fills the row from its parent and
 * child together with both positions.
 */
package pl.norririo.library.lists.recyclerView.expandable

import android.view.View
import com.bignerdranch.expandablerecyclerview.ChildViewHolder
import com.bignerdranch.expandablerecyclerview.model.Parent

abstract class BaseChildViewHolder<P : Parent<C>, C>(itemView: View) : ChildViewHolder<C>(itemView) {

    abstract fun bind(parentPosition: Int, childPosition: Int, parent: P, child: C)
}
