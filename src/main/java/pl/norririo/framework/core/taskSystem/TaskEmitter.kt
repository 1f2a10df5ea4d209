package pl.norririo.framework.core.taskSystem

import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Carries the task service's state to whoever observes it; a new observer first gets the current
 * state.
 */
abstract class TaskEmitter : TaskServiceObserver {

    private val state = BehaviorRelay.createDefault<TaskServiceState>(TaskServiceState.IDLE)

    val observeServiceState: Observable<TaskServiceState> = state

    fun emit(serviceState: TaskServiceState) = state.accept(serviceState)

    override suspend fun observeService(callback: (TaskServiceState) -> Unit) =
        suspendCancellableCoroutine<Unit> { continuation ->
            val disposable = observeServiceState.subscribe { callback(it) }
            continuation.invokeOnCancellation { disposable.dispose() }
        }

    object BackgroundTaskEmitter : TaskEmitter()
}
