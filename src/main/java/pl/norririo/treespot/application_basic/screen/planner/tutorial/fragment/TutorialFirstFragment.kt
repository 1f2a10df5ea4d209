/*
 * First tutorial page: Next asks the pager host to advance, and skip closes the tutorial activity
 * and opens the planner screen.
 */
package pl.norririo.treespot.application_basic.screen.planner.tutorial.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.library.android_utils_library.ParentFragmentDelegate
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.planner.PlannerActivity
import pl.norririo.treespot.application_basic.screen.planner.tutorial.activity.NextClickedListener

class TutorialFirstFragment : ArgumentProcessorFragment() {

    override val layoutId: Int = R.layout.planner_tutorial_1

    /**
     * Resolved through ParentFragmentDelegate when used. PlannerTutorialFragment implements this
     * interface and creates this page through its FragmentStateAdapter.
     */
    private val nextClickDelegate: NextClickedListener by ParentFragmentDelegate()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.ignore_tutorial).onClick {
            // The tutorial activity is finished before the planner starts, so Back from the
            // planner does not return to the tutorial.
            activity?.finish()
            context.startWithDefaultAnimation(Intent(context, PlannerActivity::class.java))
        }

        view.findViewById<View>(R.id.next_button).onClick {
            nextClickDelegate.onNextClicked()
        }
    }
}
