package pl.norririo.framework.core_treespot_framework.state

/** The state of a list being loaded. */
sealed class ListScreenModel<T> {
    class InProgress<T> : ListScreenModel<T>()
    class Loaded<T>(val data: List<T>) : ListScreenModel<T>()
    class Failure<T>(val t: Throwable) : ListScreenModel<T>()
}
