package pl.norririo.library.coroutinePush.token

/**
 * Memory to save push token
 */
interface PushTokenMemory {

    /**
     * Check this before getPushToken, which has to return a non-null String.
     */
    fun hasPushToken(): Boolean
    fun getPushToken(): String
    fun savePushToken(token: String)

}
