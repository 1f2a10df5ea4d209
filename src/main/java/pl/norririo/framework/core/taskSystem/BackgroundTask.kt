package pl.norririo.framework.core.taskSystem

/**
 * A job the background task service runs when its task is put into the service's intent.
 * A task that is not repeatable runs once while the service lives.
 */
abstract class BackgroundTask(
    val task: ServiceTask,
    val foreground: Boolean = false,
    val notification: Boolean = false,
    val canBeInBackground: Boolean = false,
    val repeatable: Boolean = true
) {
    abstract fun doExecute(receiver: (TaskState) -> Unit, errorReceiver: (TaskServiceState.ERROR) -> Unit)

    fun execute(receiver: (TaskState) -> Unit, errorReceiver: (TaskServiceState.ERROR) -> Unit = {}) =
        doExecute(receiver, errorReceiver)
}
