/*
 * Robolectric test that opens the gallery screen the way detail screens do, with photo ids and a
 * start index in the extras. It waits for the background load to place a ViewPager2 in the
 * fragment container. It then checks the page count, the selected page, the caption and author
 * texts, and that the image finally holds a bitmap 1280 pixels wide.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.gallery

import android.content.Intent
import org.junit.Before
import pl.norririo.treespot.application_basic.screen.guideDatabases
import pl.norririo.treespot.application_basic.screen.waitForValue
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.norririo.framework.core.extensions.putIndex
import pl.norririo.framework.core_treespot_framework.R
import pl.norririo.framework.treespot_database.ContentServer
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_framework.extensions.putIds

@RunWith(RobolectricTestRunner::class)
class TreespotGalleryActivityTest {
    @Before
    fun databases() = guideDatabases()


    @Test
    fun opensAtTheIndexWithTheServersPhotoAndItsCaption() {
        // Server and database are prepared before the activity is built, because setup() takes it
        // through create, start and resume at once.
        ContentServer.reset()
        TreespotDatabaseManager.createDatabase()
        // As the detail screens start it: the photo ids and the index of the tapped one
        val extras = Bundle().putIds(listOf(104, 101)).putIndex(1)
        val intent = Intent(RuntimeEnvironment.getApplication(), TreespotGalleryActivity::class.java).putExtras(extras)
        val activity = Robolectric.buildActivity(TreespotGalleryActivity::class.java, intent).setup().get()

        // The photos load in the background
        val pager = waitForValue { activity.findViewById<android.view.ViewGroup>(R.id.fragment_container).getChildAt(0) as ViewPager2? }
        // Two ids give two pages, and index 1 from the extras must be the current page.
        assertEquals(2, pager.adapter!!.itemCount)
        assertEquals(1, pager.currentItem)
        // ViewPager2 keeps its pages in a RecyclerView that is its first child. The holder at
        // position 1 exists because that page is the one showing. Its children are expected in
        // this order: image, caption, author.
        val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(1)!!.itemView as android.view.ViewGroup
        assertEquals("Castle courtyard", (page.getChildAt(1) as TextView).text)
        assertEquals("J. Kowalski", (page.getChildAt(2) as TextView).text)
        val image = page.getChildAt(0) as ImageView
        // The bitmap arrives later. Up to 100 rounds of 50 ms, about 5 s, each idle the main
        // looper so posted work runs. Once a drawable is set, the remaining rounds do nothing.
        repeat(100) { if (image.drawable == null) Thread.sleep(50).also { shadowOf(Looper.getMainLooper()).idle() } }
        assertEquals(1280, (image.drawable as BitmapDrawable).bitmap.width)
    }
}
