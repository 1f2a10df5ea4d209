/*
 * Subclasses must supply the router settings, the manager and the database configurations. The
 * optional-column flags are open and have defaults, so an app overrides only the ones it changes.
 */
package pl.norririo.framework.core_database.configuration

import pl.norririo.framework.core_database.databaseManager.AbstractDatabaseManager
import pl.norririo.framework.core_database.main.DatabaseConfiguration

/**
 * An app's database settings: its databases, their manager, and which optional columns the builders
 * select.
 */
abstract class AbstractDatabaseSettings {
    abstract val routerSettings: AbstractRouterSettings
    abstract val databaseManager: AbstractDatabaseManager
    abstract val databaseConfigurations: List<DatabaseConfiguration>
    open val multimediaTranslationEnabled: Boolean = false
    open val itemWeightEnabled: Boolean = false
    open val multimediaDataEnabled: Boolean = false
    /**
     * Unlike the other flags here, this one is on by default.
     */
    open val multimediaRoleEnabled: Boolean = true
    open val publicAppEnabled: Boolean = false
    open val questCreatedByUserIdEnabled: Boolean = false
}
