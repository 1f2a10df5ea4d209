/*
 * Robolectric tests of the article screens: the news list, an article's page, the region's list
 * and its page, and how each opens the next screen or the gallery. Each test starts an activity
 * with an optional item id and waits on the main looper for the list or for the web view's loaded
 * HTML. It then checks the intent the screen started, read through the shadow's
 * nextStartedActivity. The private rows helper clicks the first row as it returns, and that click
 * produces the intent the list tests inspect.
 */
package pl.norririo.treespot.application_basic.screen.article

import android.app.Activity
import pl.norririo.treespot.application_basic.screen.guideDatabases
import android.content.Intent
import android.os.Bundle
import android.os.Looper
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.norririo.framework.core.extensions.getIndex
import pl.norririo.framework.core_database.types.MultimediaType
import pl.norririo.framework.core_treespot_framework.entities.Multimedia
import pl.norririo.framework.core_treespot_framework.extensions.getItemId
import pl.norririo.framework.core_treespot_framework.extensions.putItemId
import pl.norririo.framework.treespot_database.ContentServer
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.gallery.TreespotGalleryActivity
import pl.norririo.framework.treespot_framework.extensions.getIds
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.article.about_region.AboutRegionDetailActivity
import pl.norririo.treespot.application_basic.screen.article.about_region.AboutRegionDetailFragment
import pl.norririo.treespot.application_basic.screen.article.about_region.list.AboutRegionListActivity
import pl.norririo.treespot.application_basic.screen.article.detail.ArticleDetailActivity

@RunWith(RobolectricTestRunner::class)
class ArticleScreensTest {

    @Before
    fun setUp() {
        // The served content is reset before the content database is built from it.
        guideDatabases()
        ContentServer.reset()
        TreespotDatabaseManager.createDatabase()
    }

    /**
     * Puts the item id only when one is given, so the list screens start with empty extras.
     */
    private fun <A : Activity> start(cls: Class<A>, itemId: Int? = null): A {
        val intent = Intent(RuntimeEnvironment.getApplication(), cls).putExtras(Bundle().apply { itemId?.let { putItemId(it) } })
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Checks the condition before each sleep and idles the looper after it, up to 100 times 50 ms
     * apart. It never fails; it just returns after about 5 s, so the asserts that follow report a
     * timeout.
     */
    private fun waitFor(condition: () -> Boolean) =
        repeat(100) { if (!condition()) Thread.sleep(50).also { shadowOf(Looper.getMainLooper()).idle() } }

    /** The rows' names, once the list has loaded; a click on the first row. */
    private fun rows(activity: Activity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.list)
        // Rows load asynchronously, so the list is read only once it has a child.
        waitFor { list.childCount > 0 }
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.item_name).text.toString() }
            .also { list.getChildAt(0).performClick() }
    }

    private fun shownDescription(activity: Activity): String {
        val webView = shadowOf(activity.findViewById<WebView>(R.id.item_description))
        // lastLoadDataWithBaseURL stays null until the screen loads its HTML into the web view.
        waitFor { webView.lastLoadDataWithBaseURL != null }
        return webView.lastLoadDataWithBaseURL.data
    }

    @Test
    fun `the news list shows articles outside the region's category with their date and opens one`() {
        val activity = start(ArticleListActivity::class.java)
        assertEquals(listOf("New season"), rows(activity))
        assertEquals("05 Mar 2024", activity.findViewById<TextView>(R.id.item_date_add).text.toString())
        // This intent comes from the click made inside rows.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ArticleDetailActivity::class.java.name, next.component!!.className)
        // The news row opens item 21, not 20, because the region's article is left out of this
        // list.
        assertEquals(21, next.extras!!.getItemId())
    }

    @Test
    fun `an article shows its name, date and justified description, and its photo opens the gallery`() {
        val activity = start(ArticleDetailActivity::class.java, itemId = 20)
        // The description's HTML must carry both the article text and the justify style.
        assertTrue(shownDescription(activity).let { "The Namysłów land." in it && "text-align:justify;" in it })
        assertEquals("History of the region", activity.findViewById<TextView>(R.id.toolbar_title).text.toString())
        assertEquals("01 Mar 2024", activity.findViewById<TextView>(R.id.item_date_add).text.toString())

        activity.findViewById<android.view.View>(R.id.item_image).performClick()
        val gallery = shadowOf(activity).nextStartedActivity
        assertEquals(TreespotGalleryActivity::class.java.name, gallery.component!!.className)
        // The gallery gets the article's one photo id, with start index 0.
        assertEquals(listOf(107) to 0, gallery.extras!!.getIds() to gallery.extras!!.getIndex())
    }

    @Test
    fun `the region's list shows its category's articles, whose page opens the gallery at the tapped photo`() {
        val list = start(AboutRegionListActivity::class.java)
        assertEquals(listOf("History of the region"), rows(list))
        val next = shadowOf(list).nextStartedActivity
        // Pairing the class name with the item id lets one assert check both.
        assertEquals(AboutRegionDetailActivity::class.java.name to 20, next.component!!.className to next.extras!!.getItemId())

        val activity = start(AboutRegionDetailActivity::class.java, itemId = 20)
        assertTrue("The Namysłów land." in shownDescription(activity))
        assertEquals("History of the region", activity.findViewById<TextView>(R.id.item_name).text.toString())
        // A panorama before the tapped photo: the gallery, which gets the photos alone, opens at the photo
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<AboutRegionDetailFragment>().single()
        // Worked example: the panorama at index 0 is dropped from the gallery's ids, so the photo
        // tapped at index 2 becomes index 1 of [101, 107].
        fragment.pagerClick(listOf(Multimedia(102, type = MultimediaType.PANORAMA), Multimedia(101), Multimedia(107)), 2)
        val gallery = shadowOf(activity).nextStartedActivity.extras!!
        assertEquals(listOf(101, 107) to 1, gallery.getIds() to gallery.getIndex())
    }
}
