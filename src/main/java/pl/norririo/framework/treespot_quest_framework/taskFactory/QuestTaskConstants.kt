package pl.norririo.framework.treespot_quest_framework.taskFactory

import kotlinx.android.parcel.Parcelize

import pl.norririo.framework.core.taskSystem.ServiceTask
import pl.norririo.framework.core.taskSystem.TaskType

/** The quests' background tasks; the one that changes the quest database is of type DATABASE. */
@Parcelize
enum class QuestTaskConstants(override val type: TaskType = TaskType.LOADING_DATA) : ServiceTask {
    UPDATE_QUEST_DATABASE_TASK(TaskType.DATABASE),
    DOWNLOAD_QUEST_PICTURES_TASK,
    UPDATE_QUEST_MEDIA_TASK,
    UPDATE_MEDIA_FOR_SINGLE_QUEST_TASK,
    SEND_QUESTS_TASK;

    override val key: String get() = name
}
