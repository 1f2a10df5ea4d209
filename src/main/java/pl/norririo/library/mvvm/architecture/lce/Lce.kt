package pl.norririo.library.mvvm.architecture.lce

/**
 * Loading, content or error: the three states of data that is being fetched.
 */
sealed class Lce<out T> {
    object Loading : Lce<Nothing>()
    data class Content<out T>(val content: T) : Lce<T>()
    data class Error(val error: Throwable) : Lce<Nothing>()
}
