/*
 * Robolectric tests of the panorama list and viewer. The list holds only places with a panorama,
 * and a row opens the viewer for its item id. The viewer shows the panorama image from the served
 * content, with a panel that opens the place's page. Both tests idle the main looper through the
 * local waitFor until the list, or the image and the panel, are ready, and read the started intent
 * from the activity's shadow.
 */
package pl.norririo.treespot.application_basic.screen.panorama

import android.content.Intent
import pl.norririo.treespot.application_basic.screen.guideDatabases
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.vr.sdk.widgets.pano.VrPanoramaView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.norririo.framework.core_treespot_framework.extensions.getItemId
import pl.norririo.framework.core_treespot_framework.extensions.putItemId
import pl.norririo.framework.treespot_database.ContentServer
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.panorama.detail.PanoramaDetailActivity
import pl.norririo.treespot.application_basic.screen.panorama.list.PanoramaListActivity
import pl.norririo.treespot.application_basic.screen.place.detail.ItemDetailActivity

@RunWith(RobolectricTestRunner::class)
class PanoramaScreensTest {

    @Before
    fun setUp() {
        guideDatabases()
        ContentServer.reset()
        TreespotDatabaseManager.createDatabase()
    }

    /**
     * Never fails: it stops after 100 tries 50 ms apart, about 5 s, and the asserts that follow
     * catch a timeout.
     */
    private fun waitFor(condition: () -> Boolean) =
        repeat(100) { if (!condition()) Thread.sleep(50).also { shadowOf(Looper.getMainLooper()).idle() } }

    @Test
    fun `the list shows the places with a panorama, and one opens its panorama`() {
        // Started without extras, since the list needs no item id.
        val activity = Robolectric.buildActivity(PanoramaListActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.list)
        waitFor { list.childCount > 0 }
        assertEquals(listOf("Namysłów Castle"), (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.item_name).text.toString() })
        list.getChildAt(0).performClick()
        val next = shadowOf(activity).nextStartedActivity
        // The only row opens the viewer for item 1.
        assertEquals(PanoramaDetailActivity::class.java.name to 1, next.component!!.className to next.extras!!.getItemId())
    }

    @Test
    fun `the viewer shows the server's panorama and a panel opening the place`() {
        val intent = Intent(RuntimeEnvironment.getApplication(), PanoramaDetailActivity::class.java).putExtras(Bundle().putItemId(1))
        val activity = Robolectric.buildActivity(PanoramaDetailActivity::class.java, intent).setup().get()
        val panorama = activity.findViewById<VrPanoramaView>(R.id.panorama_view)
        val panel = activity.findViewById<View>(R.id.panorama_place_detail_panel)
        // The bitmap and the panel load asynchronously, so the wait ends only when both are ready.
        waitFor { panorama.bitmap != null && panel.visibility == View.VISIBLE }
        assertEquals(1280, panorama.bitmap!!.width)
        assertEquals("Namysłów Castle", activity.findViewById<TextView>(R.id.place_name).text.toString())
        // The whole panel is the click target, and it opens the place's page for the same item id.
        panel.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ItemDetailActivity::class.java.name to 1, next.component!!.className to next.extras!!.getItemId())
    }
}
