package pl.norririo.library.userAccountLibrary

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import pl.norririo.library.userAccountLibrary.storage.UserStorage

class CachedPrefUserAccount<T : UserData>(private val userStorage: UserStorage<T>) :
    UserAccount<T> {
    /**
     * Callers see it only as read-only LiveData. Changes come only through signIn and signOut.
     */
    private val mutableUserSessionLiveData = MutableLiveData<UserSession<T>>()
    override val userSessionLiveData: LiveData<UserSession<T>> = mutableUserSessionLiveData

    /**
     * postValue delivers on the main thread later. Until then userSession reads as signed out.
     */
    init {
        mutableUserSessionLiveData.postValue(
            userStorage.getUserAccount()?.let { UserSession.OnSignedIn(it) }
                ?: UserSession.OnSignedOut()
        )
    }

    override fun signIn(userData: T) {
        // Storage is written before the session is posted, so observers never see a state that is
        // not yet stored.
        userStorage.setUserAccount(userData)
        mutableUserSessionLiveData.postValue(UserSession.OnSignedIn(userData))
    }

    override fun signOut() {
        userStorage.setUserAccount(null)
        mutableUserSessionLiveData.postValue(UserSession.OnSignedOut())
    }

    override val userSession: UserSession<T>
        get() = mutableUserSessionLiveData.value ?: UserSession.OnSignedOut()
}
