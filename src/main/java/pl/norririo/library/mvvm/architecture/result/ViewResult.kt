package pl.norririo.library.mvvm.architecture.result

/**
 * A result that a view model folds into its view state: it builds the new state from the last one.
 */
interface ViewResult<S> {
    fun toViewState(lastState: S): S
}
