/*
 * Keeps one view model per view name. It creates the model on first request and reuses it until
 * clearStore clears and drops it. Subclasses supply construction and may hook creation and
 * removal.
 */
package pl.norririo.library.mvvm.architecture.viewModelStore

import pl.norririo.library.mvvm.architecture.viewModel.BaseCoroutineViewModel

abstract class BaseViewModelStore<T : BaseCoroutineViewModel> {

    private val modelMap = HashMap<String, T>()

    open fun get(viewName: String): T =
        modelMap[viewName] ?: createNewInstance().also {
            // The hook runs before the instance is stored.
            onInstanceCreated(it, viewName)
            modelMap[viewName] = it
        }

    open fun clearStore(viewName: String) {
        // Unknown names are ignored, so the removal hook fires only for stored instances.
        modelMap[viewName]?.also {
            it.forceOnCleared()
            modelMap.remove(viewName)
            onInstanceRemoved(viewName)
        }
    }

    abstract fun createNewInstance(): T

    protected open fun onInstanceCreated(newInstance: T, viewName: String) = Unit

    protected open fun onInstanceRemoved(viewName: String) = Unit
}
