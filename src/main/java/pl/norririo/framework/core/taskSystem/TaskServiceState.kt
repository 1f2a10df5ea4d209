package pl.norririo.framework.core.taskSystem

import pl.norririo.library.mvvm.architecture.error.RequestFailure

sealed class TaskServiceState {
    /** The service runs or waits to run these tasks. */
    class WORKING(val tasks: List<ServiceTask>) : TaskServiceState()

    object IDLE : TaskServiceState()

    class ERROR(val failure: RequestFailure, val code: Int) : TaskServiceState() {
        val customAttributes: MutableMap<String, Any> = mutableMapOf()
    }
}
