package pl.norririo.treespot.application_basic

import pl.norririo.framework.core_treespot_framework.tasks.ServiceTasks
import pl.norririo.framework.core_treespot_framework.tasks.TreespotTaskConstants

object TreespotTasks : ServiceTasks {
    /**
     * Each task is paired with a number, listed from highest to lowest.
     */
    override val tasks = listOf(
        TreespotTaskConstants.CREATE_BASE_ROUTER_TASK to 100,
        TreespotTaskConstants.LOAD_GPX_FILES to 80,
        TreespotTaskConstants.DOWNLOAD_GPX_TASK to 70,
        TreespotTaskConstants.UPDATE_DATABASE_TASK to 60
    )
}
