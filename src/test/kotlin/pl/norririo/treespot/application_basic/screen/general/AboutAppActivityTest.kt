/*
 * Checks that the about screen, started with a title, a version and a slug in its extras, shows
 * the title and the version. It also checks that the server's page is loaded into its web view
 * with left alignment and the web-view font.
 */
package pl.norririo.treespot.application_basic.screen.general

import android.content.Intent
import org.junit.Before
import pl.norririo.treespot.application_basic.screen.guideDatabases
import android.os.Bundle
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.norririo.framework.core.extensions.putVersion
import pl.norririo.framework.treespot_database.ContentServer
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.extensions.putSlug
import pl.norririo.library.android_utils_library.putTitle

@RunWith(RobolectricTestRunner::class)
class AboutAppActivityTest {
    @Before
    fun databases() = guideDatabases()


    @Test
    fun showsTheVersionAndTheServersPageInTheWebViewFont() {
        // Only the served content is reset here; no content database is built for this test.
        ContentServer.reset()
        // As the navigator's about entry starts it
        val extras = Bundle().putTitle("O aplikacji").putVersion("1.3.5").putSlug("app-info")
        val intent = Intent(RuntimeEnvironment.getApplication(), AboutAppActivity::class.java).putExtras(extras)
        val activity = Robolectric.buildActivity(AboutAppActivity::class.java, intent).setup().get()

        assertEquals("O aplikacji", activity.findViewById<TextView>(R.id.toolbar_title).text)
        assertEquals("1.3.5", activity.findViewById<TextView>(R.id.application_version).text)
        val webView = shadowOf(activity.findViewById<WebView>(R.id.about_web_view))
        // Works like waitFor: up to 100 tries 50 ms apart, with no failure of its own.
        repeat(100) { if (webView.lastLoadDataWithBaseURL == null) Thread.sleep(50).also { shadowOf(Looper.getMainLooper()).idle() } }
        val page = webView.lastLoadDataWithBaseURL.data
        // page is passed as the failure message, so a failed check prints the HTML that was
        // loaded.
        assertTrue(page, "A guide to the Namysłów district." in page && "text-align:left;" in page && "rubik_regular.ttf" in page)
    }
}
