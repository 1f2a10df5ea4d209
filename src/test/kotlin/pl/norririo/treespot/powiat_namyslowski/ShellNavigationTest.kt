/*
 * Checks the app's navigation on real screens built by Robolectric. It clicks a view, idles the
 * main looper and reads the `Intent` the screen started, reduced by `screen` to the target's
 * simple class name. `nextStartedActivity` removes the intent it returns, so each click is checked
 * against its own start. Besides clicks, the tests call `BaseTreespotApplication.projectNavigator`
 * directly with task tags. They check that a quest task goes to the background service and that
 * the QR task starts the scanner or shows a toast, depending on the camera permission. They also
 * feed the intro a scanner result.
 */
package pl.norririo.treespot.powiat_namyslowski

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.google.zxing.client.android.Intents
import com.google.zxing.integration.android.IntentIntegrator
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
import org.robolectric.shadows.ShadowToast
import pl.norririo.framework.core_treespot_framework.extensions.getItemId
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_framework.extensions.getCategoryType
import pl.norririo.framework.treespot_framework.extensions.getSlug
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.detail.AbstractQuestDetailFragment
import pl.norririo.framework.treespot_quest_framework.extensions.getQuestId
import pl.norririo.framework.treespot_quest_framework.extensions.putQuestId
import pl.norririo.library.android_utils_library.getURL
import pl.norririo.treespot.application_basic.screen.guideDatabases
import pl.norririo.treespot.application_basic.screen.planner.PlannerActivity
import pl.norririo.treespot.application_core.AppConstants

/** The bottom bar, the drawer and the navigator's tags, on the screens as the app opens them. */
@RunWith(RobolectricTestRunner::class)
class ShellNavigationTest {
    /**
     * This is a getter, so every use reads Robolectric's current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The intro lays itself out again on every frame (its app bar's offset moves its guidelines): frames come as time passes. */
    @Before
    fun setUp() {
        guideDatabases()
        // The choreographer stays paused for every test except the QR one, which unpauses it at
        // its start.
        ShadowChoreographer.setPaused(true)
    }

    /**
     * The configured intro class is cast to `Class<Activity>` so that `buildActivity` can build
     * it. The cast is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    private fun intro(): Activity =
        Robolectric.buildActivity(BaseTreespotApplication.settings.introActivityClass as Class<Activity>).setup().get()

    /**
     * Clicks a view, runs the posted work, and returns the activity intent the click started.
     */
    private fun Activity.click(id: Int): Intent {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(this).nextStartedActivity
    }

    private val Intent.screen get() = component!!.className.substringAfterLast('.')

    @Test
    fun `the bottom bar marks the screen's tab and opens home, map, quests, planner and more`() {
        val planner = Robolectric.buildActivity(PlannerActivity::class.java).setup().get()
        // `createdFromResId` gives the drawable resource an icon was set from, so filled and
        // outlined tabs can be told apart.
        fun icon(id: Int) = shadowOf(planner.findViewById<ImageView>(id).drawable).createdFromResId
        // On the planner, only the planner's tab is filled.
        assertEquals(listOf(R.drawable.ic_planner_filled, R.drawable.ic_home_outlined, R.drawable.ic_map_outlined, R.drawable.ic_quest_outlined),
            listOf(icon(R.id.planner_icon), icon(R.id.home_icon), icon(R.id.map_icon), icon(R.id.quest_icon)))
        // Both icons and texts navigate: home opens `IntroActivity`, and "more" opens
        // `SettingsActivity`.
        assertEquals(listOf("IntroActivity", "GlobalMapActivity", "QuestIntroActivity", "PlannerActivity", "SettingsActivity"),
            listOf(R.id.home_icon, R.id.map_text, R.id.quest_icon, R.id.planner_text, R.id.more_icon).map { planner.click(it).screen })
    }

    @Test
    fun `the drawer's entries open their screens with the extras they put`() {
        val intro = intro()
        val events = intro.click(R.id.menu_events)
        // The three list entries open their lists and tell them which category to show.
        assertEquals("EventListActivity" to CategoryType.EVENT, events.screen to events.extras!!.getCategoryType())
        val trips = intro.click(R.id.menu_trips)
        assertEquals("TripListActivity" to CategoryType.TRIP, trips.screen to trips.extras!!.getCategoryType())
        val places = intro.click(R.id.menu_places)
        assertEquals("PlaceListActivity" to CategoryType.PLACE, places.screen to places.extras!!.getCategoryType())
        assertEquals("GlobalMapActivity", intro.click(R.id.menu_map).screen)
        assertEquals("PlannerActivity", intro.click(R.id.menu_planner).screen)
        val about = intro.click(R.id.menu_about)
        // About is opened with the slug "app-info".
        assertEquals("AboutAppActivity" to "app-info", about.screen to about.extras!!.getSlug())
        assertEquals("SettingsActivity", intro.click(R.id.menu_settings).screen)
        val privacy = intro.click(R.id.menu_privacy)
        // Privacy opens a web view with the policy's URL as an extra.
        assertEquals("WebViewActivity" to "http://vendor.example/polityka-prywatnosci", privacy.screen to privacy.extras!!.getURL())
    }

    @Test
    fun `the intro's tiles and headers open places, trips, the audio guide, news, the region and the panoramas, and back closes the app`() {
        val intro = intro()
        // Places, trips, news and the audio guide each appear twice, since both an intro tile and
        // a header open them.
        assertEquals(listOf("PlaceListActivity", "TripListActivity", "AudioGuideActivity", "ArticleListActivity",
            "AboutRegionListActivity", "PlaceListActivity", "TripListActivity", "ArticleListActivity", "AudioGuideActivity", "PanoramaListActivity"),
            listOf(R.id.intro_places, R.id.intro_trips, R.id.intro_audioguide, R.id.intro_news, R.id.intro_about_region,
                R.id.all_places, R.id.all_trips, R.id.news, R.id.audio_guide_open, R.id.panorama_layout).map { intro.click(it).screen })
        // Back on the intro finishes it, closing the app.
        intro.onBackPressed()
        assertTrue(intro.isFinishing)
    }

    @Test
    fun `a quest's media task goes to the service with the quest's id`() {
        val intro = intro()
        // `LOAD_QUEST_TASK` with quest id 2 does not open a screen. It starts
        // `BackgroundTaskService`, which gets the quest id in its extras.
        BaseTreespotApplication.projectNavigator(intro, AbstractQuestDetailFragment.LOAD_QUEST_TASK, Bundle().putQuestId(2))
        val service = shadowOf(app).nextStartedService
        assertEquals("BackgroundTaskService" to 2, service.component!!.className.substringAfterLast('.') to service.extras!!.getQuestId())
    }

    @Test
    fun `a scanner's result on the intro opens the scanned place`() {
        val intro = intro()
        // This stands in for the scanner returning OK with a URL whose item path ends in 1. The
        // intro opens `ItemDetailActivity` for item 1.
        shadowOf(intro).callOnActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
            Intent().putExtra(Intents.Scan.RESULT, "http://tourism.example/pl/item/1"))
        val place = shadowOf(intro).nextStartedActivity
        assertEquals("ItemDetailActivity" to 1, place.screen to place.extras!!.getItemId())
    }

    @Test
    fun `the QR task starts the scanner once the camera is allowed, and tells when it is refused`() {
        // This test needs frames to run, so it unpauses the choreographer that `setUp` paused.
        ShadowChoreographer.setPaused(false)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // With the camera allowed, the QR task starts the scanner's scan action for a result.
        shadowOf(app).grantPermissions(CAMERA)
        BaseTreespotApplication.projectNavigator(host, AppConstants.qrCodeTask)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Intents.Scan.ACTION, shadowOf(host).nextStartedActivityForResult.intent.action)

        // With the camera denied, the task requests the permission. The test answers that request
        // with a denial, using the code of the last request, so the app shows its camera message.
        shadowOf(app).denyPermissions(CAMERA)
        BaseTreespotApplication.projectNavigator(host, AppConstants.qrCodeTask)
        shadowOf(Looper.getMainLooper()).idle()
        host.onRequestPermissionsResult(shadowOf(host).lastRequestedPermission.requestCode, arrayOf(CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(host.getString(R.string.msg_require_camera), ShadowToast.getTextOfLatestToast())
    }
}
