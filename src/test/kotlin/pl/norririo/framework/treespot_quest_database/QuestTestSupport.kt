package pl.norririo.framework.treespot_quest_database

import android.app.Application

import pl.norririo.framework.core_database.main.DatabaseConfiguration
import pl.norririo.framework.treespot_database.ContentServer
import pl.norririo.framework.treespot_quest_database.interferer.QuestPlayInterferer
import pl.norririo.framework.treespot_quest_framework.initializator.QuestApplication
import pl.norririo.framework.treespot_quest_framework.initializator.QuestInitializator

/**
 * Sets the quest database up as App's initializeDatabaseMangers and createDatabases do, then fills
 * it from the content server's stand-in as the quest database update task does.
 */
fun createQuestDatabase(application: Application) {
    ContentServer.reset()
    QuestApplication.initialize(QuestInitializator(application, listOf(
        DatabaseConfiguration(
            databaseVersion = 5,
            databaseName = "quest_treespot.db",
            databaseStructureFileName = "quest_structure.json",
            databaseNameRemoteConfig = "quest_database.json",
            fileURL = "http://tourism.example/",
            tag = "quest_database_manager_preferences",
            interferers = mutableListOf(QuestPlayInterferer)
        )
    )))
    QuestDatabaseManager.createDatabase()
    QuestDatabaseManager.updateDatabase()
}
