/*
 * Keeps the current user session in memory, seeded from storage, and mirrors every change to a
 * LiveData. signIn and signOut write storage first, then the field, then post, so userSession
 * returns the new value at once while observers receive it later.
 */
package pl.norririo.library.userAccountLibrary

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import pl.norririo.library.userAccountLibrary.storage.UserStorage

class CachedPrefUserAccount<T : UserData>(private val userStorage: UserStorage<T>) :
    UserAccount<T> {
    private val mutableUserSessionLiveData = MutableLiveData<UserSession<T>>()
    override val userSessionLiveData: LiveData<UserSession<T>> = mutableUserSessionLiveData

    /**
     * The session as last signed in or out; postValue delivers it to observers on the main thread
     * later.
     */
    @Volatile
    private var session: UserSession<T> =
        userStorage.getUserAccount()?.let { UserSession.OnSignedIn(it) } ?: UserSession.OnSignedOut()

    /**
     * This must follow the session declaration, because property initializers and init blocks run
     * in source order.
     */
    init {
        mutableUserSessionLiveData.postValue(session)
    }

    override fun signIn(userData: T) {
        userStorage.setUserAccount(userData)
        session = UserSession.OnSignedIn(userData)
        mutableUserSessionLiveData.postValue(session)
    }

    override fun signOut() {
        userStorage.setUserAccount(null)
        session = UserSession.OnSignedOut()
        mutableUserSessionLiveData.postValue(session)
    }

    override val userSession: UserSession<T>
        get() = session
}
