/*
 * Registers one service task, the load-from-trip audioguide task, paired with the value 50.
 */
package pl.norririo.treespot.application_audioguide

import pl.norririo.framework.core_treespot_framework.tasks.ServiceTasks
import pl.norririo.framework.treespot_audioguide_framework.backgroundTasks.AudioguideTaskConstants

object AudioGuideTasks : ServiceTasks {
    override val tasks =
        listOf(AudioguideTaskConstants.LOAD_FROM_TRIP_TASK to 50)
}
