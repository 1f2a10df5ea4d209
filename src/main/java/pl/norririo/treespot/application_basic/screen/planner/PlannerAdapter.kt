/*
 * Lists the planner's tab types with their string titles, and builds a relay that already holds
 * the planner's title.
 */
package pl.norririo.treespot.application_basic.screen.planner

import android.content.Context
import androidx.annotation.StringRes
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.treespot.application_basic.R

/** The planner's tabs, in the order they are shown. */
object PlannerAdapter {
    enum class PlannerType(@StringRes val title: Int) {
        PLACE(R.string.planner_places),
        TRIP(R.string.planner_trips)
    }

    /**
     * Follows the enum's declaration order, so PLACE comes before TRIP.
     */
    val types = PlannerType.values().toList()
}

/** The planner's title. */
fun createTitleProvider(context: Context): RxRelay<String> =
    RxRelay<String>().apply { pushToRelay(context.getString(R.string.planner)) }
