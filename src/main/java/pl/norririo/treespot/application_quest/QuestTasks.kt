package pl.norririo.treespot.application_quest

import pl.norririo.framework.core_treespot_framework.tasks.ServiceTasks
import pl.norririo.framework.treespot_quest_framework.taskFactory.QuestTaskConstants

/** The quest database's background tasks, each with its priority, as the guide's database has its own. */
object QuestTasks : ServiceTasks {
    override val tasks = listOf(QuestTaskConstants.UPDATE_QUEST_DATABASE_TASK to 60)
}
