package pl.norririo.framework.treespot_framework.defaultScreenImplementation.viewHolder

import android.view.View
import pl.norririo.framework.treespot_framework.binder.BaseItemBinder
import pl.norririo.framework.treespot_framework.binder.BaseTripBinder
import pl.norririo.framework.treespot_framework.entities.SimpleTrip

/** A trip row, bound by a trip binder unless a subclass brings its own. */
open class BaseTripViewHolder(view: View) : BaseItemViewHolder<SimpleTrip>(view) {
    override val itemBinder: BaseItemBinder<SimpleTrip> = BaseTripBinder(view)
}
