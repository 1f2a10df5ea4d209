/*
 * Fills the hooks of BaseTreespotServiceTaskProvider with this app's choice of service tasks, both
 * per database and for each kind of optional download. Every task is paired with an Int, and the
 * base class decides how that Int is used. The methods here only choose which tasks are included
 * and with which number.
 */
package pl.norririo.treespot.powiat_namyslowski.service

import pl.norririo.framework.core.taskSystem.ServiceTask
import pl.norririo.framework.core_treespot_framework.database.TreespotDatabase
import pl.norririo.framework.core_treespot_framework.settings.cache.SynchronizationPreferences
import pl.norririo.framework.core_treespot_framework.tasks.BaseTreespotServiceTaskProvider
import pl.norririo.framework.core_treespot_framework.tasks.TreespotTaskConstants
import pl.norririo.framework.treespot_quest_framework.taskFactory.QuestTaskConstants
import pl.norririo.treespot.application_audioguide.AudioGuideTasks
import pl.norririo.treespot.application_basic.TreespotTasks
import pl.norririo.treespot.application_quest.QuestTasks

class TreespotServiceTaskProvider(synchronizationPreferences: SynchronizationPreferences) :
    BaseTreespotServiceTaskProvider(synchronizationPreferences) {
    override fun getServiceTasksForDatabase(database: TreespotDatabase): List<Pair<ServiceTask, Int>> {
        // Only QUEST gets the quest tasks, and it gets them alone. NORMAL and every other database
        // value get the basic tasks plus the audio guide tasks.
        return when (database) {
            TreespotDatabase.NORMAL -> TreespotTasks.tasks + AudioGuideTasks.tasks
            TreespotDatabase.QUEST -> QuestTasks.tasks
            else -> TreespotTasks.tasks + AudioGuideTasks.tasks
        }
    }

    override fun getOfflinePhotoTasks(): List<Pair<ServiceTask, Int>> {
        // Regular pictures carry 2 and quest pictures carry 1. Among the fixed lists below, this
        // is the only one with two entries or with a value other than 1.
        return listOf(
            TreespotTaskConstants.DOWNLOAD_PICTURES_TASK to 2,
            QuestTaskConstants.DOWNLOAD_QUEST_PICTURES_TASK to 1
        )
    }

    override fun getQuestMultimediaTasks(): List<Pair<ServiceTask, Int>> {
        return listOf(QuestTaskConstants.UPDATE_QUEST_MEDIA_TASK to 1)
    }

    override fun getAudioGuideMultimediaTasks(): List<Pair<ServiceTask, Int>> {
        return listOf(TreespotTaskConstants.DOWNLOAD_AUDIO_TASK to 1)
    }

    override fun getPanoramasTasks(): List<Pair<ServiceTask, Int>> {
        return listOf(TreespotTaskConstants.DOWNLOAD_PANORAMA_TASK to 1)
    }

    override fun getMapOfflineTasks(): List<Pair<ServiceTask, Int>> {
        return listOf(TreespotTaskConstants.DOWNLOAD_MAP_TASK to 1)
    }
}
