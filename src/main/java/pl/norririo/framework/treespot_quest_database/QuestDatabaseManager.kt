package pl.norririo.framework.treespot_quest_database

import pl.norririo.framework.core_database.databaseManager.AbstractDatabaseManager
import pl.norririo.framework.core_database.main.DatabaseConfiguration
import pl.norririo.framework.treespot_quest_framework.initializator.QuestApplication

/**
 * The quests' database: built from its structure asset, its content downloaded from the remote
 * config that its configuration names.
 */
object QuestDatabaseManager : AbstractDatabaseManager() {

    override val configuration: DatabaseConfiguration
        get() = QuestApplication.initializator.configurations.first()
}
