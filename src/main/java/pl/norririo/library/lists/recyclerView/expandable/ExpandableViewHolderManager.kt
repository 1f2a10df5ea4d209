package pl.norririo.library.lists.recyclerView.expandable

import android.view.LayoutInflater
import android.view.ViewGroup
import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter
import com.bignerdranch.expandablerecyclerview.model.Parent

/**
 * Creates the parent and child view holders of an expandable list. The adapter that uses it is
 * kept here, so that holders can notify it of the changes they make.
 */
abstract class ExpandableViewHolderManager<P : Parent<C>, C>(val layoutInflater: LayoutInflater) {

    var adapter: ExpandableRecyclerAdapter<P, C, BaseParentViewHolder<P, C>, BaseChildViewHolder<P, C>>? = null

    abstract fun getParentType(parentPosition: Int, parent: Parent<C>): Int

    abstract fun getChildType(parentPosition: Int, childPosition: Int, child: C): Int

    abstract fun createParentViewHolder(viewType: Int, parent: ViewGroup?): BaseParentViewHolder<P, C>

    abstract fun createChildViewHolder(viewType: Int, parent: ViewGroup?): BaseChildViewHolder<P, C>
}
