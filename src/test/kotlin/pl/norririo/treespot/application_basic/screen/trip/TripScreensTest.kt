/*
 * Runs the trip list and the trip page under Robolectric against a freshly built guide database
 * and a reset content server. The list is started for the trip category and then narrowed by
 * distance ranges fed straight into its filter entry point. A tap on a row is checked through the
 * intent it would start. The page test builds the detail screen from that same intent and waits
 * for its description, place counter and places list to fill. The 2000 dp tall screen gives the
 * lists room to lay out their rows.
 */
package pl.norririo.treespot.application_basic.screen.trip

import android.os.Bundle
import pl.norririo.treespot.application_basic.screen.guideDatabases
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pl.norririo.framework.core.extensions.putTask
import pl.norririo.framework.core_treespot_framework.extensions.getItemId
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_database.ContentServer
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_framework.extensions.putCategoryType
import pl.norririo.framework.treespot_framework.taskFactories.ItemListTaskFactory
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.rows
import pl.norririo.treespot.application_basic.screen.start
import pl.norririo.treespot.application_basic.screen.waitFor
import pl.norririo.treespot.application_basic.screen.trip.detail.TripDetailActivity
import pl.norririo.treespot.application_basic.screen.trip.list.TripListActivity

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class TripScreensTest {

    @Before
    fun setUp() {
        // Each test resets the content server and builds the database again, so a filter or a
        // click in one test cannot carry over into the next.
        guideDatabases()
        ContentServer.reset()
        TreespotDatabaseManager.createDatabase()
    }


    /** The filter panel's distance range, as its bar gives it for pins [from] and [to]. */
    private fun distance(from: Int, to: Int) = FilterOption.GT("trip.distance", from - 1).addAnd(FilterOption.LT("trip.distance", to + 1))

    @Test
    fun `the trip list keeps the trips within the picked distance and a row opens the trip`() {
        // The bundle carries both the category and the task the list runs when it starts.
        val activity = start(TripListActivity::class.java,
            Bundle().putCategoryType(CategoryType.TRIP).putTask(ItemListTaskFactory.Tasks.LOAD_BY_CATEGORY_TYPE, 1)) as TripListActivity
        waitFor { rows(activity).isNotEmpty() }
        assertEquals(listOf("Monument trail"), rows(activity))
        // distance(5, 10) becomes trip.distance > 4 and < 11, so the pins are taken inclusively.
        // The trail falls outside that range and the list empties. distance(0, 5) becomes > -1 and
        // < 6 and brings the trail back, so its distance is at most 4.
        activity.applyFilterOptions(listOf(distance(5, 10)))
        waitFor { rows(activity).isEmpty() }
        assertEquals(emptyList<String>(), rows(activity))
        activity.applyFilterOptions(listOf(distance(0, 5)))
        waitFor { rows(activity).isNotEmpty() }
        assertEquals(listOf("Monument trail"), rows(activity))

        // The tap is not followed into the detail screen. Its intent is read from the shadow and
        // must name the detail screen and carry item id 10, the trail's id.
        activity.findViewById<RecyclerView>(R.id.list).getChildAt(0).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(TripDetailActivity::class.java.name to 10, next.component!!.className to next.extras!!.getItemId())
    }

    @Test
    fun `a trip shows its name, difficulty, description and its places`() {
        val list = start(TripListActivity::class.java,
            Bundle().putCategoryType(CategoryType.TRIP).putTask(ItemListTaskFactory.Tasks.LOAD_BY_CATEGORY_TYPE, 1))
        waitFor { rows(list).isNotEmpty() }
        list.findViewById<RecyclerView>(R.id.list).getChildAt(0).performClick()
        // The detail screen is built from the exact intent the list would have started, so it
        // receives the same extras.
        val activity = Robolectric.buildActivity(TripDetailActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        val description = shadowOf(activity.findViewById<WebView>(R.id.item_description))
        // The description's HTML load and the counter both fill asynchronously, so the test waits
        // for both before reading any view.
        waitFor { description.lastLoadDataWithBaseURL != null && activity.findViewById<TextView>(R.id.places_counter).text.isNotEmpty() }
        assertEquals("Monument trail", activity.findViewById<TextView>(R.id.item_name).text.toString())
        assertEquals(activity.getString(R.string.easy), activity.findViewById<TextView>(R.id.item_difficulty).text.toString())
        // The description is shown in a WebView, so it is checked in the data last passed to
        // loadDataWithBaseURL rather than in a text view.
        assertTrue("A walk from the castle" in description.lastLoadDataWithBaseURL.data)
        assertEquals("2", activity.findViewById<TextView>(R.id.places_counter).text.toString())
        // The places list is the RecyclerView inside places_in_trip_fragment, and it fills after
        // the page itself.
        val places = activity.findViewById<android.view.ViewGroup>(R.id.places_in_trip_fragment).findViewById<RecyclerView>(R.id.list)
        waitFor { places.childCount > 0 }
        // A horizontal row: the first place on the trip shows, the second waits beside it
        assertEquals(2 to "Namysłów Castle", places.adapter!!.itemCount to rows(activity, places).first())
    }
}
