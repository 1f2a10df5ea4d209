package pl.norririo.treespot

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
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
import org.robolectric.shadows.ShadowChoreographer
import pl.norririo.framework.core.taskSystem.TaskEmitter
import pl.norririo.framework.core.taskSystem.TaskServiceState
import pl.norririo.treespot.application_basic.screen.waitForValue
import pl.norririo.treespot.application_quest.screen.quest.intro.QuestIntroActivity
import pl.norririo.treespot.powiat_namyslowski.R
import pl.norririo.treespot.powiat_namyslowski.service.BackgroundTaskService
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
        val intro = launch()
        // The intro screen with the stand-in's recommended places, trips, region secrets, news, panoramas
        assertEquals("IntroActivity", intro.javaClass.simpleName)
        assertTrue(texts(intro.window.decorView).containsAll(
            listOf("Namysłów Castle", "Monument trail", "History of the region", "New season", "1 panorama")))
    }

    @Test
    fun theServicesTheSplashStartsFillTheQuestTab() {
        val intro = launch()
        val services = mutableListOf<Intent>()
        waitForValue { services.addAll(generateSequence { shadowOf(app).nextStartedService }); services.takeIf { it.size == 2 } }
        services.forEach { intent ->
            val idle = TaskEmitter.BackgroundTaskEmitter.observeServiceState.skip(1).filter { it == TaskServiceState.IDLE }.test()
            Robolectric.buildService(BackgroundTaskService::class.java, intent).create().startCommand(0, 1)
            idle.awaitCount(1)
        }
        intro.findViewById<View>(R.id.quest_icon).performClick()
        val questTab = Robolectric.buildActivity(QuestIntroActivity::class.java, shadowOf(intro).nextStartedActivity).setup().get()
        val quests = questTab.findViewById<RecyclerView>(R.id.quests_list)
        advanceUntil { quests.takeIf { it.childCount == 2 } }
        assertEquals(setOf("Secrets of Namysłów", "Along the walls"),
            (0 until 2).map { quests.getChildAt(it).findViewById<TextView>(R.id.quest_name).text.toString() }.toSet())
    }

    @Test
    fun aTappedNotificationsUrlOpensInTheBrowserAfterTheSplash() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.putExtra("url", "http://vendor.example/koncert")
        @Suppress("UNCHECKED_CAST")
        val splash = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        advanceUntil { splash.takeIf { it.isFinishing } }
        val started = generateSequence { shadowOf(app).nextStartedActivity }
            .map { it.component?.className?.substringAfterLast('.') ?: "${it.action} ${it.dataString}" }.toSet()
        assertEquals(setOf("IntroActivity", "${Intent.ACTION_VIEW} http://vendor.example/koncert"), started)
    }

    /** Starts the manifest's launcher activity and each activity the app starts after it, showing each; gives the last. */
    private fun launch(): Activity {
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var index = 0
        lateinit var activity: Activity
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(screen, intent).setup().get()
            intent = advanceUntil { shadowOf(app).nextStartedActivity?.takeIf { it.component?.packageName == app.packageName } }
            show(activity, index++)
        }
        return activity
    }

    /** Runs the main looper, frames included, and waits, up to 15 s, for get to give a value. */
    private fun <T> advanceUntil(get: () -> T?): T? {
        repeat(150) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            get()?.let { return it }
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
