package pl.norririo.framework.treespot_database

import pl.norririo.framework.core_database.DatabaseApplication
import pl.norririo.framework.core_database.databaseManager.AbstractDatabaseManager
import pl.norririo.framework.core_database.main.DatabaseConfiguration

/**
 * The guide's content database, the first of the app's database configurations.
 */
object TreespotDatabaseManager : AbstractDatabaseManager() {

    override val configuration: DatabaseConfiguration
        get() = DatabaseApplication.settings.databaseConfigurations.first()

    /** The content server's address, without the trailing slash. */
    val baseUrl: String
        get() = configuration.sourceUrl.trimEnd('/')
}
