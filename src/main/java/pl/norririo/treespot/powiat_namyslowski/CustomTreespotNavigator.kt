/*
 * Routes drawer clicks and action tags to the app's screens. Each click handler is a lambda that
 * takes a Context, puts a category type, tasks and other extras into a Bundle, and starts the
 * target activity, either through an explicit Intent with the default animation or through
 * startWithBundle. invoke lets the base TreespotNavigator handle a tag first, then sends
 * app-specific tags to the same handlers or to private start functions, while quest loading starts
 * a background service instead. initCustomViews wires an optional QR button to a
 * camera-permission-gated scanner, and the class keeps no state of its own.
 */
package pl.norririo.treespot.powiat_namyslowski

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.google.zxing.integration.android.IntentIntegrator
import io.reactivex.rxkotlin.subscribeBy
import pl.norririo.framework.core.extensions.putServiceTask
import pl.norririo.framework.core.extensions.putTask
import pl.norririo.framework.core.extensions.putVersion
import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.navigationDrawer.ActionTag
import pl.norririo.framework.core_treespot_framework.router.RouterTypePickHelper
import pl.norririo.framework.core_treespot_framework.tasks.GlobalMapTasks
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.MapUpdateStrategy
import pl.norririo.framework.treespot_framework.extensions.putCategoryType
import pl.norririo.framework.treespot_framework.extensions.putMapUpdateStrategy
import pl.norririo.framework.treespot_framework.extensions.putSlug
import pl.norririo.framework.treespot_framework.navigationDrawer.TreespotNavigator
import pl.norririo.framework.treespot_framework.taskFactories.ItemListTaskFactory
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.detail.AbstractQuestDetailFragment
import pl.norririo.framework.treespot_quest_framework.extensions.getQuestId
import pl.norririo.framework.treespot_quest_framework.extensions.putQuestId
import pl.norririo.framework.treespot_quest_framework.taskFactory.QuestTaskConstants
import pl.norririo.library.android_utils_library.putTitle
import pl.norririo.library.android_utils_library.putURL
import pl.norririo.library.location_provider_library.permission.PermissionManager
import pl.norririo.library.view_utils_library.longToast
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_audioguide.AudioGuideActivity
import pl.norririo.treespot.application_audioguide.AudioGuideSettings
import pl.norririo.treespot.application_basic.screen.article.ArticleListActivity
import pl.norririo.treespot.application_basic.screen.article.about_region.list.AboutRegionListActivity
import pl.norririo.treespot.application_basic.screen.event.list.EventListActivity
import pl.norririo.treespot.application_basic.screen.general.AboutAppActivity
import pl.norririo.treespot.application_basic.screen.general.WebViewActivity
import pl.norririo.treespot.application_basic.screen.map.GlobalMapActivity
import pl.norririo.treespot.application_basic.screen.place.placeList.PlaceListActivity
import pl.norririo.treespot.application_basic.screen.planner.PlannerActivity
import pl.norririo.treespot.application_basic.screen.trip.list.TripListActivity
import pl.norririo.treespot.application_core.AppConstants
import pl.norririo.treespot.application_quest.screen.quest.intro.QuestIntroActivity
import pl.norririo.treespot.application_settings.SettingsActivity
import pl.norririo.treespot.powiat_namyslowski.intro.IntroActivity
import pl.norririo.treespot.powiat_namyslowski.service.BackgroundTaskService

/**
 * The intro activity class comes from the application settings and is handed to the base navigator
 * at construction, so it must be configured before this navigator is created.
 */
class CustomTreespotNavigator : TreespotNavigator(BaseTreespotApplication.settings.introActivityClass){
    /**
     * Opens the event list filtered to the EVENT category. The load task is added with an extra
     * argument of 1, which the place handler does not pass.
     */
    override val onEventClick: (Context) -> Unit = { context ->
        Bundle()
                .putCategoryType(CategoryType.EVENT)
                .putTask(ItemListTaskFactory.Tasks.LOAD_BY_CATEGORY_TYPE, 1).let { bundle ->
                    Intent(context, EventListActivity::class.java).apply {
                        putExtras(bundle)
                    }.also { context.startWithDefaultAnimation(it) }
                }
    }

    /**
     * Same pattern as events, but for TRIP items and the trip list screen.
     */
    override val onTripClick: (Context) -> Unit = { context ->
        Bundle()
                .putCategoryType(CategoryType.TRIP)
                .putTask(ItemListTaskFactory.Tasks.LOAD_BY_CATEGORY_TYPE, 1).let { bundle ->
                    Intent(context, TripListActivity::class.java).apply {
                        putExtras(bundle)
                    }.also { context.startWithDefaultAnimation(it) }
                }
    }

    /**
     * Uses the startWithBundle helper, so there is no explicit Intent here, unlike the event and
     * trip handlers.
     */
    override val onPlaceClick: (Context) -> Unit = { context ->
        Bundle()
                .putCategoryType(CategoryType.PLACE)
                .putTask(ItemListTaskFactory.Tasks.LOAD_BY_CATEGORY_TYPE)
                .let { bundle -> context.startWithBundle(bundle, PlaceListActivity::class.java) }
    }
    /**
     * The global map gets several tasks in one bundle: router preparation, showing all POIs,
     * observing SQL segments and enabling the POI filter. The POIS update strategy is added
     * alongside them.
     */
    override val onMapClick: (Context) -> Unit = { context ->
        Bundle()
                .putTask(RouterTypePickHelper.PREAPARE_GLOBAL_ROUTER)
                .putTask(GlobalMapTasks.SHOW_ALL_POIS)
                .putTask(GlobalMapTasks.OBSERVE_SQL_SEGMENTS)
                .putTask(GlobalMapTasks.ENABLE_POI_FILTER)
                .putMapUpdateStrategy(MapUpdateStrategy.POIS).let { bundle ->
                    Intent(context, GlobalMapActivity::class.java).apply {
                        putExtras(bundle)
                    }.also { context.startWithDefaultAnimation(it) }
                }
    }

    /**
     * The planner is started with no extras.
     */
    override val onPlannerClick: (Context) -> Unit = { context ->
        Intent(context, PlannerActivity::class.java).also { context.startWithDefaultAnimation(it) }
    }

    /**
     * The about screen gets a localized title, the current application version and the fixed slug
     * "app-info".
     */
    override val onAboutClick: (Context) -> Unit = { context ->
        Bundle().putTitle(context.getString(R.string.about_application))
                .putVersion(ApplicationSettings.applicationVersion)
                .putSlug("app-info")
                .let { bundle -> context.startWithBundle(bundle, AboutAppActivity::class.java) }
    }

    /**
     * Does the same thing as the settingsTask branch in invoke.
     */
    override val onSettingsClick: (Context) -> Unit = { context ->
        Intent(context, SettingsActivity::class.java).also {
            context.startWithDefaultAnimation(it)
        }
    }

    /**
     * Shows the privacy policy in the generic web view, with a localized title and a fixed URL.
     */
    override val onPolicyPrivacyClick: (Context) -> Unit = { context ->
        Bundle().putTitle(context.getString(R.string.policy_privacy))
                .putURL("http://vendor.example/polityka-prywatnosci")
                .let { bundle -> context.startWithBundle(bundle, WebViewActivity::class.java) }
    }

    /**
     * The base setup runs first, then the app-specific QR button is wired.
     */
    override fun initCustomViews(context: Context, activityView: View, clear: Boolean) {
        super.initCustomViews(context, activityView, clear)

        // The safe call skips wiring when the layout has no such view, so layouts without the
        // button still work.
        activityView.findViewById<View>(R.id.orderFood1QuizQrCode)?.onClick {
            startQrCodes(context)
        }
    }

    override fun invoke(context: Context, tag: ActionTag, bundle: Bundle?) {
        // The base navigator handles the tag before the app-specific branches run. A tag that no
        // branch below matches has no further effect.
        super.invoke(context, tag, bundle)
        when(tag){
            AbstractQuestDetailFragment.LOAD_QUEST_TASK -> {
                // If no bundle is passed, the quest id falls back to 0. The id is paired with a
                // service task that updates media for that single quest.
                val inputBundle = Bundle().putQuestId(bundle?.getQuestId() ?: 0)
                        .putServiceTask(QuestTaskConstants.UPDATE_MEDIA_FOR_SINGLE_QUEST_TASK, 1)
                // This branch starts a background service instead of a screen.
                BackgroundTaskService.start(context, inputBundle)
            }
            AudioGuideSettings.audioGuideTask -> startAudioGuide(context)
            AppConstants.questTask -> startQuests(context)
            AppConstants.introTask -> startIntro(context)
            // The map and planner tags reuse the public click handlers, so drawer clicks and tags
            // open the same screens.
            AppConstants.mapTask -> onMapClick(context)
            AppConstants.newsTask -> startNews(context)
            AppConstants.aboutRegionTask -> startAboutRegion(context)
            AppConstants.qrCodeTask -> startQrCodes(context)
            AppConstants.plannerTask -> onPlannerClick(context)
            // Builds its own Intent rather than calling onSettingsClick, but the result is the
            // same.
            AppConstants.settingsTask -> Intent(context, SettingsActivity::class.java).also {
                context.startWithDefaultAnimation(it)
            }
        }
    }

    /**
     * Opens the quest intro screen with no extras.
     */
    private fun startQuests(context: Context){
        Intent(context, QuestIntroActivity::class.java).also { context.startWithDefaultAnimation(it) }
    }

    /**
     * Opens this module's IntroActivity directly, whatever intro class was passed to the base
     * constructor.
     */
    private fun startIntro(context: Context){
        Intent(context, IntroActivity::class.java).also { context.startWithDefaultAnimation(it) }
    }

    /**
     * Opens the article list for the ARTICLE category.
     */
    private fun startNews(context: Context){
        Bundle()
                .putCategoryType(CategoryType.ARTICLE)
                .putTask(ItemListTaskFactory.Tasks.LOAD_BY_CATEGORY_TYPE).let { bundle ->
                    context.startWithBundle(bundle, ArticleListActivity::class.java)
                }
    }

    /**
     * Builds the same ARTICLE bundle as startNews. Only the target activity differs.
     */
    private fun startAboutRegion(context: Context){
        Bundle()
                .putCategoryType(CategoryType.ARTICLE)
                .putTask(ItemListTaskFactory.Tasks.LOAD_BY_CATEGORY_TYPE).let { bundle ->
                    context.startWithBundle(bundle, AboutRegionListActivity::class.java)
                }
    }

    // Asks for the camera permission, then opens the QR scanner or tells the user it is needed
    private fun startQrCodes(context: Context) {
        // PermissionManager is built from a FragmentActivity. For any other kind of Context,
        // nothing happens.
        if(context is FragmentActivity) {
            // Only onNext is handled, and each emitted permission result is either granted (true)
            // or denied (false).
            PermissionManager(context).cameraPermission.subscribeBy(onNext = {
                if (it) {
                    // IntentIntegrator starts the scanner activity for a result, so the scanned
                    // code comes back to this activity's result callback. The scanner runs with
                    // its beep turned off.
                    IntentIntegrator(context).setBeepEnabled(false).initiateScan()
                }
                else{
                    // If the permission is denied, a long toast explains that the camera is
                    // required and no scan is started.
                    context.getString(R.string.msg_require_camera)
                            .also { message -> context.longToast(message) }
                }
            })
        }
    }


    /**
     * The audio guide screen is started with no extras.
     */
    private fun startAudioGuide(context: Context) {
        Intent(context, AudioGuideActivity::class.java).also {
            context.startWithDefaultAnimation(it)
        }
    }
}
