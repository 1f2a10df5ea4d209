/*
 * Checks CoreInflater with the platform's one-line list item layout in every slot. With a toolbar
 * and a sliding panel, both views exist and the panel starts hidden, showing on expand and hiding
 * on collapse. With hasToolbar false, no toolbar view is made even though a toolbar layout was
 * configured.
 */
package pl.norririo.framework.core.coreInflater

import android.app.Activity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoreInflaterTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val layout = android.R.layout.simple_list_item_1

    @Test
    fun slidingPanelOpensAndClosesAndToolbarCanBeLeftOut() {
        val inflater = CoreInflater(activity).withToolbar(layout).withSlidingPanel(layout, layout)
        activity.setContentView(inflater.inflate(layout))
        val panel = inflater.slidingPanelView!!
        assertNotNull(inflater.toolbarView)
        assertFalse(panel.isVisible)
        panel.expand()
        assertTrue(panel.isVisible)
        panel.collapse()
        assertFalse(panel.isVisible)

        // hasToolbar is switched off after withToolbar, so the flag has to win over the configured
        // layout.
        val noToolbar = CoreInflater(activity).withToolbar(layout).apply { hasToolbar = false }
        noToolbar.inflate(layout)
        assertNull(noToolbar.toolbarView)
    }
}
