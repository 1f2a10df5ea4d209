package pl.norririo.framework.treespot_quest_framework.initializator

import android.app.Application

import pl.norririo.framework.core_database.main.DatabaseConfiguration

/**
 * The application and the quests' database configurations, the first being the quest database.
 */
class QuestInitializator(val application: Application, val configurations: List<DatabaseConfiguration>)
