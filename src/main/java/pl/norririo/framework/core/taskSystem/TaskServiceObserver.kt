package pl.norririo.framework.core.taskSystem

interface TaskServiceObserver {

    /** Hands the current state, then every change, to the callback until the caller is cancelled. */
    suspend fun observeService(callback: (TaskServiceState) -> Unit)

    companion object {
        fun checkIfServiceHasDatabaseTask(state: TaskServiceState.WORKING): Boolean =
            state.tasks.any { it.type == TaskType.DATABASE }
    }
}
