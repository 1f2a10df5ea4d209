package pl.norririo.framework.treespot_quest_framework.backgroundTasks

import android.os.Bundle

import pl.norririo.framework.core.taskSystem.BackgroundTask
import pl.norririo.framework.treespot_quest_framework.extensions.questId

/**
 * The quests' background tasks for the background task service: updating the quest database,
 * downloading the quests' pictures and the tasks' media (of all quests, or of the quest the extras
 * name), and sending the finished quests with the account's token.
 */
class QuestTaskProvider {
    val tasks: List<BackgroundTask> = listOf(UpdateQuestDatabaseTask(), DownloadQuestPicturesTask(), UpdateQuestMediaTask())

    fun getDownloadMediaForSingleQuest(extras: Bundle): List<BackgroundTask> = listOf(UpdateQuestMediaTask(extras.questId))

    fun getSendQuestsTask(extras: Bundle, token: String): List<BackgroundTask> = listOf(SendQuestsTask(extras, token))
}
