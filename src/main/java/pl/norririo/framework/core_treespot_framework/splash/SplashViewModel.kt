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
 * Asks the server, once the databases are built, whether the guide's database is its version; when
 * not, hands on the tasks that update it. Without a connection nothing is handed on.
 */
class SplashViewModel(
    private val scope: CoroutineScope,
    private val databaseManager: AbstractDatabaseManager,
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
            val actual = withContext(DispatcherProvider.IO) { runCatching { databaseManager.isDatabaseActual() }.getOrDefault(true) }
            if (!actual) onNewTasks(serviceTaskProvider().getServiceTasksForDatabase(TreespotDatabase.NORMAL))
        }
    }
}
