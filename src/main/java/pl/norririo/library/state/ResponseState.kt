package pl.norririo.library.state

/**
 * The outcome a screen reports to its activity: success, or a failure with its message.
 */
sealed class ResponseState {
    object SUCCESS : ResponseState()
    data class FAILURE(val message: String?) : ResponseState()
}
