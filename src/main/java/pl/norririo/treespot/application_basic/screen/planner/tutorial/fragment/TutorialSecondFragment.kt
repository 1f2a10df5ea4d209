/*
 * Middle tutorial page: Back and Next both go through the pager host and move one page either way,
 * and skip ends the tutorial and opens the planner.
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
import pl.norririo.treespot.application_basic.screen.planner.tutorial.activity.PreviousClickedListener

class TutorialSecondFragment : ArgumentProcessorFragment() {

    override val layoutId: Int = R.layout.planner_tutorial_2

    /**
     * Both interfaces are implemented by PlannerTutorialFragment, the fragment whose adapter
     * creates this page.
     */
    private val previousClickDelegate: PreviousClickedListener by ParentFragmentDelegate()
    private val nextClickDelegate: NextClickedListener by ParentFragmentDelegate()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // From index 1 this moves the pager to index 0, the first page.
        view.findViewById<View>(R.id.back_button).onClick {
            previousClickDelegate.onPreviousClicked()
        }

        // From index 1 this moves the pager to index 2, the last page.
        view.findViewById<View>(R.id.next_button).onClick {
            nextClickDelegate.onNextClicked()
        }

        view.findViewById<View>(R.id.ignore_tutorial).onClick {
            // Finishing first means that Back from the planner does not return to this tutorial.
            activity?.finish()
            context.startWithDefaultAnimation(Intent(context, PlannerActivity::class.java))
        }
    }
}
