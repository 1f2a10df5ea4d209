package pl.norririo.library.userAccountLibrary

sealed class UserSession<T : UserData> {
    class OnSignedIn<T : UserData>(val userData: T) : UserSession<T>()
    class OnSignedOut<T : UserData> : UserSession<T>()

    /**
     * A signed-out session yields an empty string, never null.
     */
    fun getToken(): String = when (this) {
        is OnSignedIn<T> -> userData.getToken()
        is OnSignedOut<T> -> ""
    }
}
