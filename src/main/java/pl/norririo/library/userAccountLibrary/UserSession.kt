/*
 * Session state, either signed in with its user data or signed out; token is empty when signed
 * out.
 */
package pl.norririo.library.userAccountLibrary

sealed class UserSession<T : UserData> {
    class OnSignedIn<T : UserData>(val userData: T) : UserSession<T>()
    class OnSignedOut<T : UserData> : UserSession<T>()

    val token: String get() = when (this) {
        is OnSignedIn<T> -> userData.token
        is OnSignedOut<T> -> ""
    }
}
