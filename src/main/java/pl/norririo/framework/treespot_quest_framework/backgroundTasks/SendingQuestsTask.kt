package pl.norririo.framework.treespot_quest_framework.backgroundTasks

import pl.norririo.framework.core.taskSystem.TaskState
import pl.norririo.framework.treespot_quest_framework.R

/** What sending the finished quests reports. */
val sendingQuestsTask = TaskState(R.string.quest_sending_games)

/** What updating the quest database and its media reports. */
val updatingQuestsTask = TaskState(R.string.quest_updating)
