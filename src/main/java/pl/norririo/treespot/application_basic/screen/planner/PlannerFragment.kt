/*
 * Shows the planner as tabs, one per entry of PlannerAdapter.types, above a child container that
 * holds the list for the selected type. onViewCreated shows the first type's list, adds the tabs,
 * then listens for selection. Each selection swaps in a new list fragment through invokeFragment.
 * A tab's position is used as an index into PlannerAdapter.types, so the tab order must match that
 * list.
 */
package pl.norririo.treespot.application_basic.screen.planner

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.tabs.TabLayout

import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.AbstractItemListFragment
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.planner.planner_fragments.PlannerPlacesFragment
import pl.norririo.treespot.application_basic.screen.planner.planner_fragments.PlannerTripsFragment

class PlannerFragment : AbstractPostFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_planner, container, false)
    }

    fun invokeFragment(plannerType: PlannerAdapter.PlannerType) {
        // The when is an expression with no else, so every PlannerType needs its own branch here.
        val fragment: AbstractItemListFragment<*> = when (plannerType) {
            PlannerAdapter.PlannerType.PLACE -> PlannerPlacesFragment()
            PlannerAdapter.PlannerType.TRIP -> PlannerTripsFragment()
        }
        // Each call puts in a new fragment, so switching tabs does not keep the previous list's
        // state.
        childFragmentManager.beginTransaction()
                .replace(R.id.planner_fragment_container, fragment)
                .commit()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The first tab added is selected automatically, and the listener is attached only
        // afterwards, so this initial list is not replaced a second time.
        invokeFragment(PlannerAdapter.types.first())
        PlannerAdapter.types.forEach { type ->
            requireView().findViewById<TabLayout>(R.id.tab_layout)
                    .addTab(requireView().findViewById<TabLayout>(R.id.tab_layout).newTab().setText(type.title))
        }
        requireView()
                .findViewById<TabLayout>(R.id.tab_layout)
                .addOnTabSelectedListener(
                        object : TabLayout.OnTabSelectedListener {
                            // Reselecting the current tab does nothing, so its list is not
                            // rebuilt.
                            override fun onTabReselected(tab: TabLayout.Tab?) {
                            }

                            override fun onTabUnselected(tab: TabLayout.Tab?) {
                            }

                            override fun onTabSelected(tab: TabLayout.Tab?) {
                                // A null tab falls back to position 0, the first type.
                                val plannerType = PlannerAdapter.types[tab?.position ?: 0]
                                invokeFragment(plannerType)
                            }
                        }
                )
    }
}
