package pl.norririo.framework.core_treespot_framework.router

import pl.norririo.framework.core_database.configuration.RouterType
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.tasks.GlobalMapTasks

/** The global map's router task for the router type the app's settings name. */
object RouterTypePickHelper {
    val PREAPARE_GLOBAL_ROUTER: GlobalMapTasks
        get() = when (BaseTreespotApplication.settings.databaseSettings.routerSettings.routerType) {
            RouterType.GPX -> GlobalMapTasks.PREAPARE_GLOBAL_GPX_ROUTER
        }
}
