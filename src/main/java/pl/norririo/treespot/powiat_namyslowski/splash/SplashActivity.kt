/*
 * Shows the splash screen, queues background service tasks at startup and then opens the intro
 * screen. On launch, initStartTasks adds the needed tasks to a bundle, starts
 * BackgroundTaskService and waits briefly. Tasks the view model reports later are sent to the
 * service in a new bundle. When the splash finishes, it closes itself, navigates onward and
 * handles any push extras.
 */
package pl.norririo.treespot.powiat_namyslowski.splash

import android.os.Bundle

import java.io.File

import pl.norririo.framework.core.extensions.putServiceTask
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.database.TreespotDatabase
import pl.norririo.framework.core_treespot_framework.splash.AbstractSplashActivity
import pl.norririo.framework.core_treespot_framework.tasks.TreespotTaskConstants
import pl.norririo.framework.treespot_audioguide_framework.backgroundTasks.AudioguideTaskConstants
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_framework.resourcesReader.QuestAssetsReader
import pl.norririo.library.units_library.time.Millisecond
import pl.norririo.treespot.application_core.AppConstants
import pl.norririo.treespot.application_core.ApplicationPreferences
import pl.norririo.treespot.powiat_namyslowski.R
import pl.norririo.treespot.powiat_namyslowski.push.BackgroundPush
import pl.norririo.treespot.powiat_namyslowski.service.BackgroundTaskService

class SplashActivity: AbstractSplashActivity() {

    override val layoutId = R.layout.activity_splash

    /**
     * Passed to delayFor at the end of initStartTasks as 1500 milliseconds.
     */
    private val waitMilliseconds = 1500

    /**
     * Adds the quest database manager under TreespotDatabase.QUEST to the parent's map, rebuilt on
     * each access.
     */
    override val databaseManagers get() = super.databaseManagers + (TreespotDatabase.QUEST to QuestDatabaseManager)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each task name and type pair the view model reports goes into a fresh bundle, and the
        // service is started with it.
        splashViewModel.setOnNewTasksResponse { tasks ->
            val tasksBundle = Bundle()
            tasks.forEach { (taskName, taskType) ->
                tasksBundle.putServiceTask(taskName, taskType.toInt())
            }
            BackgroundTaskService.start(this@SplashActivity, tasksBundle)
        }
    }

    override suspend fun initStartTasks(bundle: Bundle) {
        // The quest assets and the GPX loading task run only until the flag is set below.
        if (!ApplicationPreferences().wasFirstTimeRun) {
            QuestAssetsReader.load(this, File("quest_resources"))
            bundle.putServiceTask(TreespotTaskConstants.LOAD_GPX_FILES, 120)
            ApplicationPreferences().wasFirstTimeRun = true
        }
        // This task is queued on every launch, first run or not.
        bundle.putServiceTask(AudioguideTaskConstants.LOAD_FROM_PLACES_TASK, 100)
        BackgroundTaskService.start(this, bundle)
        // Keeps the splash visible for 1.5 seconds after the service starts.
        delayFor(Millisecond(waitMilliseconds.toLong()))
    }

    override fun onFinished(extras: Bundle?) {
        // Create new start Activity
        finish()
        BaseTreespotApplication.projectNavigator.invoke(this, AppConstants.introTask)
        // Uses the extras of the intent that launched this splash.
        BackgroundPush(intent.extras).resolve(this)
    }

    override fun onEnterForeground() {
        // The database check runs again each time the app returns to the foreground.
        splashViewModel.checkDatabase()
    }
}
