/*
 * Exercises the planner screen under Robolectric. Places go in through PlannerManager or arrive by
 * a code typed into the toolbar's import dialog, and the list's row names are then read back.
 * Imports answer in the background, so waitFor alternates short sleeps with idling the main looper
 * until a result shows. In the first test the dialog is found by its tag each time it is needed,
 * because after a wrong code it is shown again with a new view.
 */
package pl.norririo.treespot.application_basic.screen.planner

import android.os.Bundle
import android.os.Looper
import org.junit.Before
import pl.norririo.treespot.application_basic.screen.guideDatabases
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pl.norririo.framework.treespot_framework.planner.PlannerManager
import pl.norririo.treespot.application_basic.R

@RunWith(RobolectricTestRunner::class)
class PlannerActivityTest {
    @Before
    fun databases() = guideDatabases()


    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the import's request come back to the main thread. */
    private fun waitFor(condition: () -> Boolean) {
        // Up to 300 checks 50 ms apart give a condition about 15 seconds. Idling after each sleep
        // runs what the background work has posted to the main looper.
        repeat(300) { if (condition()) return; Thread.sleep(50); idle() }
        error("timed out")
    }

    private fun PlannerActivity.names(): List<String> {
        val list = findViewById<RecyclerView>(R.id.list)
        // A zero measure spec and a 1000 by 2000 px layout make the RecyclerView bind its rows.
        // Only rows laid out in that area are read, and an empty list gives an empty result.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.item_name).text.toString() }
    }

    @Test
    fun importsAPlanByCodeAndListsItsPlacesAndTrips() {
        val activity = Robolectric.buildActivity(PlannerActivity::class.java).setup().get()
        idle()
        assertEquals(emptyList<String>(), activity.names())

        activity.findViewById<View>(R.id.toolbar_import_button).performClick()
        idle()
        // This is looked up anew on every call rather than kept, since the view found before a
        // wrong code is not the one shown after it.
        fun dialogView() = activity.supportFragmentManager.findFragmentByTag("TAG")!!.requireView()
        dialogView().findViewById<View>(R.id.import_button).performClick()
        // An empty code is refused by the dialog itself, as an error on the field.
        assertEquals(activity.getString(R.string.msg_plan_code_empty), dialogView().findViewById<EditText>(R.id.planner_code_edit).error)

        dialogView().findViewById<EditText>(R.id.planner_code_edit).setText("NOPE")
        dialogView().findViewById<View>(R.id.import_button).performClick()
        // A wrong code is reported by a toast, after which the dialog is expected to come back.
        waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.msg_wrong_planner_code) }
        waitFor { activity.supportFragmentManager.findFragmentByTag("TAG")?.view != null }

        dialogView().findViewById<EditText>(R.id.planner_code_edit).setText("ABC123")
        dialogView().findViewById<View>(R.id.import_button).performClick()
        waitFor { activity.names().isNotEmpty() }
        assertEquals(listOf("Namysłów Castle"), activity.names())

        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)
        // Tab index 1 switches the list from the plan's places to its trips.
        tabs.getTabAt(1)!!.select()
        idle()
        assertEquals(listOf("Monument trail"), activity.names())
    }

    @Test
    fun aWrongCodeAnsweredInTheBackgroundOpensTheImportOnReturn() {
        val controller = Robolectric.buildActivity(PlannerActivity::class.java).setup()
        val activity = controller.get()
        activity.findViewById<View>(R.id.toolbar_import_button).performClick()
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("TAG")!!.requireView()
        dialog.findViewById<EditText>(R.id.planner_code_edit).setText("NOPE")
        dialog.findViewById<View>(R.id.import_button).performClick()
        // The screen is stopped and its state saved while the wrong-code answer is still pending,
        // so the answer arrives while the activity is in the background.
        controller.pause().stop().saveInstanceState(Bundle())
        waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.msg_wrong_planner_code) }
        controller.start().resume()
        // Only after start and resume must the import dialog be showing again.
        waitFor { activity.supportFragmentManager.findFragmentByTag("TAG")?.view != null }
    }

    @Test
    fun aDeletedPlaceLeavesThePlannerAndTheList() {
        // Both places are in the planner before the screen is created, so it opens with two rows.
        PlannerManager.addToPlanner(1)
        PlannerManager.addToPlanner(2)
        val activity = Robolectric.buildActivity(PlannerActivity::class.java).setup().get()
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.list)
        assertEquals(2, activity.names().size)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.item_name).text == "Namysłów Castle" }
            .findViewById<View>(R.id.delete_icon).performClick()
        idle()
        // Deleting the castle row clears planner item 1, and the list keeps only the other place.
        assertFalse(PlannerManager.observeItem(1).blockingFirst())
        assertEquals(listOf("Church of Saints Peter and Paul"), activity.names())
    }
}
