/*
 * Keeps a user account in a keychain, while shared preferences hold only the key that the keychain
 * returns on save. Reads check an in-memory cache first. On a miss, the stored key is looked up in
 * the keychain, the text is parsed through the configuration and the result is cached. Writes save
 * through the keychain, then update the cache and the key. Clearing drops both.
 */
package pl.norririo.library.userAccountLibrary.storage

import android.content.Context
import pl.norririo.library.android_shared_preferences_library.Preferences
import pl.norririo.library.android_shared_preferences_library.security.Keychain
import pl.norririo.library.userAccountLibrary.UserData
import pl.norririo.library.userAccountLibrary.configuration.UserAccountConfiguration

class CachedKeychainUserStorage<T: UserData>(private val context: Context,
                                                private val userAccountConfiguration: UserAccountConfiguration<T>
): Preferences("USER_SESSION_PREFERENCES", context), UserStorage<T> {
    private val KEYCHAIN_NAME = "USER_AUTH_TOKEN"
    private val USER_AUTH_KEY = "USER_AUTH_KEY"
    private var userAuth by StringPref(USER_AUTH_KEY, "")

    private var cachedUserAuthorization: T? = null

    /**
     * A cached null also triggers a load, so an account that fails to parse is retried on every
     * call.
     */
    override fun getUserAccount(): T? = cachedUserAuthorization ?: loadUserAuthorization()

    override fun setUserAccount(value: T?) =
        if (value == null) clearUserAuthorization() else saveUserAuthorization(value)

    /**
     * An empty stored key means nothing was saved, so the keychain is not opened.
     */
    private fun loadUserAuthorization() = if (userAuth.isEmpty()) null else
        Keychain(
            context,
            KEYCHAIN_NAME
        ).loadData<String>(userAuth).let {
            userAccountConfiguration.loadFromStringRepresentation(it)
                .also { ua -> cachedUserAuthorization = ua }
        }

    private fun saveUserAuthorization(userAccount: T) {
        val authKey = Keychain(context, KEYCHAIN_NAME).saveData(userAccount.toStringRepresentation())
        cachedUserAuthorization = userAccount
        userAuth = authKey
    }

    private fun clearUserAuthorization() {
        userAuth = ""
        cachedUserAuthorization = null
    }
}
