/*
 * Last tutorial page: Back steps the pager to the previous page, and the open-planner button ends
 * the tutorial and starts the planner screen. There is no Next button, because this is the last
 * page of the pager.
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
import pl.norririo.treespot.application_basic.screen.planner.tutorial.activity.PreviousClickedListener

class TutorialThirdFragment : ArgumentProcessorFragment() {

    override val layoutId: Int = R.layout.planner_tutorial_3

    /**
     * Only the previous delegate is declared, because this page never advances the pager.
     */
    private val previousClickDelegate: PreviousClickedListener by ParentFragmentDelegate()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // From index 2 the pager goes to index 1, the middle page.
        view.findViewById<View>(R.id.back_button).onClick {
            previousClickDelegate.onPreviousClicked()
        }

        // Ending the tutorial activity before starting the planner keeps it off the back stack.
        view.findViewById<View>(R.id.open_planner).onClick {
            activity?.finish()
            context.startWithDefaultAnimation(Intent(context, PlannerActivity::class.java))
        }
    }

}
