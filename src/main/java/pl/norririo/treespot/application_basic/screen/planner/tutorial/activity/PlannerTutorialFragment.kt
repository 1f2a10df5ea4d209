/*
 * Hosts the three tutorial pages in a horizontal ViewPager2 and moves between them when a page
 * reports a Next or Back click. The adapter turns each position into a fresh page fragment. This
 * fragment implements both listener interfaces, so pages step the pager by one through it. Each
 * handler looks the pager up by id instead of keeping a reference, so the view must exist;
 * requireView throws otherwise.
 */
package pl.norririo.treespot.application_basic.screen.planner.tutorial.activity

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.planner.tutorial.fragment.TutorialFirstFragment
import pl.norririo.treespot.application_basic.screen.planner.tutorial.fragment.TutorialSecondFragment
import pl.norririo.treespot.application_basic.screen.planner.tutorial.fragment.TutorialThirdFragment

class PlannerTutorialFragment : ArgumentProcessorFragment(), NextClickedListener,
    PreviousClickedListener {

    override val layoutId: Int = R.layout.fragment_planner_tutorial

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val viewPager: ViewPager2 = requireView().findViewById(R.id.pager)
        viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        viewPager.adapter = ViewPagerAdapter(this)
    }

    override fun onNextClicked() {
        val viewPager: ViewPager2 = requireView().findViewById(R.id.pager)
        // ViewPager2 scrolls smoothly and clamps the index, so Next on the last page (index 2)
        // stays at 2 and Back on index 0 stays at 0.
        viewPager.currentItem += 1
    }

    override fun onPreviousClicked() {
        val viewPager: ViewPager2 = requireView().findViewById(R.id.pager)
        viewPager.currentItem -= 1
    }

    class ViewPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

        /**
         * Constructor references map positions 0, 1 and 2 to the first, second and third pages,
         * which gives a count of three.
         */
        val fragments: List<() -> Fragment> = listOf(
            ::TutorialFirstFragment,
            ::TutorialSecondFragment,
            ::TutorialThirdFragment
        )

        /** A new instance of the page each time, as the pager may ask again for a page it dropped. */
        override fun createFragment(position: Int): Fragment {
            return fragments[position]()
        }

        override fun getItemCount(): Int = fragments.size
    }
}
