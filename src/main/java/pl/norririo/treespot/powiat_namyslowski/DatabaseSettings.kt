/*
 * Supplies the app's database setup to the framework: the router settings object, the Treespot
 * database manager, one database configuration with a planner interferer, and multimedia
 * translation and item weight both turned on.
 */
package pl.norririo.treespot.powiat_namyslowski

import pl.norririo.framework.core_database.configuration.AbstractDatabaseSettings
import pl.norririo.framework.core_database.configuration.AbstractRouterSettings
import pl.norririo.framework.core_database.databaseManager.AbstractDatabaseManager
import pl.norririo.framework.core_database.main.DatabaseConfiguration
import pl.norririo.framework.core_database.main.DatabaseInterferer
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_database.interferer.PlannerInterferer

object DatabaseSettings : AbstractDatabaseSettings() {
    override val routerSettings: AbstractRouterSettings = RouterSettings
    override val databaseManager: AbstractDatabaseManager = TreespotDatabaseManager
    /**
     * This is a getter, not a stored value, so every read builds a new list and a new mutable
     * interferer list, and changes to one result are gone on the next read.
     */
    override val databaseConfigurations: List<DatabaseConfiguration>
        get() = listOf(
            DatabaseConfiguration(
                databaseCountry = 42,
                sourceUrl = "http://tourism.example/",
                interferers = mutableListOf<DatabaseInterferer>(PlannerInterferer)
            )
        )

    override val multimediaTranslationEnabled: Boolean = true
    override val itemWeightEnabled: Boolean = true
}
