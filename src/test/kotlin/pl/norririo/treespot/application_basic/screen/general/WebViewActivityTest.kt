/*
 * Checks that the web-view screen, started with a title and a URL in its extras, shows the title
 * in its toolbar. It also checks that the screen loads that URL and shows the filled home icon.
 */
package pl.norririo.treespot.application_basic.screen.general

import android.content.Intent
import org.junit.Before
import pl.norririo.treespot.application_basic.screen.guideDatabases
import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.norririo.library.android_utils_library.putTitle
import pl.norririo.library.android_utils_library.putURL
import pl.norririo.treespot.application_core.R

@RunWith(org.robolectric.RobolectricTestRunner::class)
class WebViewActivityTest {
    @Before
    fun databases() = guideDatabases()


    @Test
    fun showsThePageWithItsTitleAndTheGuideTab() {
        // As the navigator's privacy entry starts it
        val extras = Bundle().putTitle("Polityka prywatności").putURL("http://vendor.example/polityka-prywatnosci")
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java).putExtras(extras)
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()

        assertEquals("Polityka prywatności", activity.findViewById<TextView>(R.id.toolbar_title).text)
        val webView = activity.findViewById<WebView>(R.id.web_view)
        // The shadow records the URL last passed to loadUrl; the page itself is not rendered.
        assertEquals("http://vendor.example/polityka-prywatnosci", shadowOf(webView).lastLoadedUrl)
        // createdFromResId names the resource the drawable was made from, which tells the filled
        // home icon apart from other icons.
        assertEquals(R.drawable.ic_home_filled, shadowOf(activity.findViewById<android.widget.ImageView>(R.id.home_icon).drawable).createdFromResId)
    }
}
