package pl.norririo.library.mvvm.architecture.liveData

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import pl.norririo.library.lifecycledObject.LifecycledObject

/**
 * Hands each event to one observer call only: an event already handled, for example when a view
 * observes again after a configuration change, is not delivered again.
 */
fun <T> LiveData<LifecycledObject<T>>.observeEvent(owner: LifecycleOwner, onEvent: (T) -> Unit) {
    observe(owner) { event -> event?.getContentIfNotHandled()?.let(onEvent) }
}

/**
 * Observes only values that are set: null values are skipped.
 */
fun <T> LiveData<T>.observeSkipNull(owner: LifecycleOwner, onValue: (T) -> Unit) {
    observe(owner) { value -> value?.let(onValue) }
}

/**
 * Posts value as a new event; it may be called from any thread.
 */
fun <T> postEvent(liveData: MutableLiveData<LifecycledObject<T>>, value: T) {
    liveData.postValue(LifecycledObject(value))
}

/**
 * Folds every value of newDataLiveData into this one: the new value is operation applied to the
 * current value, or to defaultValue while there is none yet.
 */
fun <S, R> MediatorLiveData<S>.scanMap(
    defaultValue: S,
    newDataLiveData: LiveData<R>,
    operation: (S, R) -> S
) {
    addSource(newDataLiveData) { newData -> value = operation(value ?: defaultValue, newData) }
}
