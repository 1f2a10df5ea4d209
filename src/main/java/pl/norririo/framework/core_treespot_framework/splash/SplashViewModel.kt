package pl.norririo.framework.core_treespot_framework.splash

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pl.norririo.coroutinedispatchers.DispatcherProvider
import pl.norririo.framework.core.taskSystem.ServiceTask
import pl.norririo.framework.core_database.databaseManager.AbstractDatabaseManager
import pl.norririo.framework.core_treespot_framework.database.TreespotDatabase
import pl.norririo.framework.core_treespot_framework.tasks.ServiceTaskProvider

/**
 * Asks the server, once the databases are built, whether each database is its version; hands on the
 * tasks that update those that are not. Without a connection nothing is handed on.
 */
class SplashViewModel(
    private val scope: CoroutineScope,
    private val databaseManagers: Map<TreespotDatabase, AbstractDatabaseManager>,
    private val serviceTaskProvider: () -> ServiceTaskProvider
) {
    val databasesCreated = CompletableDeferred<Unit>()
    private var onNewTasks: (List<Pair<ServiceTask, Int>>) -> Unit = {}

    fun setOnNewTasksResponse(callback: (List<Pair<ServiceTask, Int>>) -> Unit) {
        onNewTasks = callback
    }

    fun checkDatabase() {
        scope.launch {
            databasesCreated.await()
            val outdated = withContext(DispatcherProvider.IO) {
                databaseManagers.filterValues { !runCatching { it.isDatabaseActual() }.getOrDefault(true) }.keys
            }
            if (outdated.isNotEmpty()) onNewTasks(outdated.flatMap { serviceTaskProvider().getServiceTasksForDatabase(it) })
        }
    }
}
