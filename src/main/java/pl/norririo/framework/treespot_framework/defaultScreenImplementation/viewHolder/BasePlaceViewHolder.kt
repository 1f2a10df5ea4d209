package pl.norririo.framework.treespot_framework.defaultScreenImplementation.viewHolder

import android.view.View
import pl.norririo.framework.treespot_framework.entities.SimpleItem

/** A place row. */
abstract class BasePlaceViewHolder(itemView: View) : BaseItemViewHolder<SimpleItem>(itemView)
