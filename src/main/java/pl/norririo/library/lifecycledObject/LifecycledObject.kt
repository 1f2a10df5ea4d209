package pl.norririo.library.lifecycledObject

/**
 * A one-shot event: its content is handed out once, so an observer that subscribes again (after a
 * configuration change) doesn't see the same event twice.
 */
class LifecycledObject<out T>(private val content: T) {
    var hasBeenHandled = false
        private set

    fun getContentIfNotHandled(): T? = if (hasBeenHandled) null else content.also { hasBeenHandled = true }
}
