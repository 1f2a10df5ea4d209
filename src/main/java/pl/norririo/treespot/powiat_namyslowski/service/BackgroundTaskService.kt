/*
 * Runs a foreground service that builds the background task list and reports progress through
 * notifications styled with the app's color and icons. The companion start method puts a caller's
 * bundle into the launching intent. loadTaskList receives an extras bundle and returns the basic
 * map tasks, then the quest tasks, then the audio guide tasks. The injected user account supplies
 * the session token that the quest sending task is built with.
 */
package pl.norririo.treespot.powiat_namyslowski.service

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.maps.model.LatLngBounds

import org.koin.android.ext.android.inject

import pl.norririo.framework.core.staticFactories.IntentFactory
import pl.norririo.framework.core.taskSystem.BackgroundTask
import pl.norririo.framework.core.taskSystem.NotificationExecuteBackgroundTaskService
import pl.norririo.framework.core.taskSystem.TaskEmitter
import pl.norririo.framework.treespot_audioguide_framework.backgroundTasks.AudioGuideTaskProvider
import pl.norririo.framework.treespot_framework.backgroundTasks.TreespotTaskProvider
import pl.norririo.framework.treespot_quest_framework.backgroundTasks.QuestTaskProvider
import pl.norririo.framework.treespot_quest_user_account.QuestUserData
import pl.norririo.library.userAccountLibrary.UserAccount
import pl.norririo.treespot.powiat_namyslowski.ApplicationSettings
import pl.norririo.treespot.powiat_namyslowski.R

class BackgroundTaskService : NotificationExecuteBackgroundTaskService() {
    override val UPDATE_NOTIFICATION_ID = 1
    override val channelName = "Aktualizacje"
    override val emitter: TaskEmitter = TaskEmitter.BackgroundTaskEmitter
    /**
     * Called with a channel id. It applies the black accent color and the small notification icon,
     * and decodes the app icon bitmap again on every call to use as the large icon.
     */
    override val notificationProvider: (String) -> NotificationCompat.Builder =
        {
            NotificationCompat.Builder(this, it).setColor(
                ContextCompat.getColor(
                    this,
                    R.color.black
                )
            ).setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.app_icon))
        }

    override fun loadTaskList(extras: Bundle): List<BackgroundTask> {
        // Bounds passed in the extras take precedence over the application defaults
        val basicTasksBundle = Bundle().apply {
            // The as? cast returns null for a missing key and for a value of another type, so both
            // cases fall back to the application bounds.
            putParcelable("offlineMapsBounds", extras["offlineMapsBounds"] as? LatLngBounds ?: ApplicationSettings.offlineMapsBounds)
            // Zoom limits always come from ApplicationSettings, even when the extras hold bounds.
            putSerializable("minOfflineMapsZoom", ApplicationSettings.minOfflineMapsZoom)
            putSerializable("maxOfflineMapsZoom", ApplicationSettings.maxOfflineMapsZoom)
        }
        val treespotTaskProvider = TreespotTaskProvider()
        val basicTasks =
            treespotTaskProvider.tasks + treespotTaskProvider.getDownloadMapTask(basicTasksBundle)
        val questTaskProvider = QuestTaskProvider()
        val questTasks =
            questTaskProvider.tasks + questTaskProvider.getDownloadMediaForSingleQuest(extras) +
                    questTaskProvider.getSendQuestsTask(extras, userAccount.userSession.token)
        val audioGuideTasks = AudioGuideTaskProvider().tasks
        // Concatenation keeps the order basic, quest, audio guide, and duplicates are not removed.
        return basicTasks + questTasks + audioGuideTasks
    }

    companion object {
        /**
         * ContextCompat calls startForegroundService on API 26 and later and startService before
         * that, so the same call works across versions.
         */
        fun start(context: Context, bundle: Bundle) {
            ContextCompat.startForegroundService(
                context, IntentFactory.createWithBundle(context, BackgroundTaskService::class.java, bundle)
            )
        }
    }

    /**
     * Koin resolves this lazily on first access, which happens inside loadTaskList after the
     * service exists.
     */
    private val userAccount: UserAccount<QuestUserData> by inject()
}
