package pl.norririo.framework.core_treespot_framework.tasks

import pl.norririo.framework.core.taskSystem.ServiceTask

/** The background tasks that an application part queues, each with its priority. */
interface ServiceTasks {
    val tasks: List<Pair<ServiceTask, Int>>
}
