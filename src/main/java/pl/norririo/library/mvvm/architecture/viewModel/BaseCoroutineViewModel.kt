/*
 * Gives each view model a coroutine scope on the main dispatcher and a lifecycle that is started
 * at construction and destroyed when cleared. This lets launched coroutines and lifecycle
 * observers stop together.
 */
package pl.norririo.library.mvvm.architecture.viewModel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModel
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import pl.norririo.coroutinedispatchers.DispatcherProvider

abstract class BaseCoroutineViewModel : ViewModel(), CoroutineScope, LifecycleOwner {

    private val job = Job()

    private val lifeRegistry = LifecycleRegistry(this)

    override fun getLifecycle(): LifecycleRegistry = lifeRegistry

    override val coroutineContext: CoroutineContext = job + DispatcherProvider.main

    init {
        lifeRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        lifeRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun onCleared() {
        // Cancelling first stops running coroutines before ON_DESTROY reaches observers.
        job.cancel()

        lifeRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        super.onCleared()
    }

    /**
     * Lets stores in this module clear a model directly instead of waiting for the framework.
     */
    internal fun forceOnCleared() {
        onCleared()
    }
}
