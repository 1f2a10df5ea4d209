package pl.norririo.treespot

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.io.File
import java.time.Duration

/**
 * README's start command (`mvn -B test -Dtest=AppStartTest`): the app as Android starts it, with Robolectric as the
 * host. Robolectric creates the manifest's application (with its content providers, see [AndroidStart]); this
 * starts the manifest's launcher activity and follows each activity that starts, until none starts any more,
 * printing each screen's visible texts and saving an image of it in target/screens.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The intro lays itself out again on every frame (its app bar's offset moves its guidelines): frames come as time passes. */
    @Before
    fun pauseFrames() = ShadowChoreographer.setPaused(true)

    @Test
    fun startsFromTheLauncherToTheIntroScreen() {
        val screens = mutableListOf<Activity>()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(screen, intent).setup().get()
            intent = nextStartedActivity()
            show(activity, screens.size)
            screens += activity
        }
        // The intro screen with the stand-in's recommended places, trips, region secrets, news, panoramas
        val intro = screens.last()
        assertEquals("IntroActivity", intro.javaClass.simpleName)
        assertTrue(texts(intro.window.decorView).containsAll(
            listOf("Namysłów Castle", "Monument trail", "History of the region", "New season", "1 panorama")))
    }

    @Test
    fun aTappedNotificationsUrlOpensInTheBrowserAfterTheSplash() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.putExtra("url", "http://vendor.example/koncert")
        @Suppress("UNCHECKED_CAST")
        val splash = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        repeat(150) { if (!splash.isFinishing) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)).also { Thread.sleep(50) } }
        val started = generateSequence { shadowOf(app).nextStartedActivity }
            .map { it.component?.className?.substringAfterLast('.') ?: "${it.action} ${it.dataString}" }.toSet()
        assertEquals(setOf("IntroActivity", "${Intent.ACTION_VIEW} http://vendor.example/koncert"), started)
    }

    /** Runs the main looper and waits, up to 15 s, for the app to start an activity of its own. */
    private fun nextStartedActivity(): Intent? {
        repeat(150) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            shadowOf(app).nextStartedActivity?.takeIf { it.component?.packageName == app.packageName }?.let { return it }
            Thread.sleep(50)
        }
        return null
    }

    private fun show(activity: Activity, index: Int) {
        val root = activity.window.decorView
        println("== ${activity.javaClass.simpleName}")
        texts(root).forEach { println("  $it") }
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/screens").apply { mkdirs() }.resolve("$index-${activity.javaClass.simpleName}.png")
                .outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
