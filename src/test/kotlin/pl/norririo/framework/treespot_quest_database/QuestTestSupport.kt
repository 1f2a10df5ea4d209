package pl.norririo.framework.treespot_quest_database

import pl.norririo.framework.treespot_database.ContentServer

/**
 * Creates the quest database with the manager App has set up, then fills it from the content server's
 * stand-in as the quest database update task does.
 */
fun createQuestDatabase() {
    ContentServer.reset()
    QuestDatabaseManager.createDatabase()
    QuestDatabaseManager.updateDatabase()
}
