/*
 * Signs a user in or out and exposes the session directly and as LiveData.
 */
package pl.norririo.library.userAccountLibrary

import androidx.lifecycle.LiveData

interface UserAccount<T : UserData> {
    val userSessionLiveData: LiveData<UserSession<T>>
    val userSession: UserSession<T>
    fun signIn(userData: T)
    fun signOut()
}
