/*
 * Stores a user account as one string in shared preferences under a fixed key. It converts with
 * toStringRepresentation on write and with the configuration's parser on read, and a null account
 * removes the key. The secondary constructor opens a private preferences file named by the
 * companion.
 */
package pl.norririo.library.userAccountLibrary.storage

import android.content.Context
import android.content.SharedPreferences
import pl.norririo.library.userAccountLibrary.UserData
import pl.norririo.library.userAccountLibrary.configuration.UserAccountConfiguration

class PreferencesUserStorage<T: UserData>(private val preferences: SharedPreferences,
                                             private val userAccountConfiguration: UserAccountConfiguration<T>)
    : UserStorage<T> {
    constructor(context: Context, userAccountConfiguration: UserAccountConfiguration<T>)
            : this(context.getSharedPreferences(name, Context.MODE_PRIVATE), userAccountConfiguration)

    override fun getUserAccount(): T? = loadUserInfo()

    override fun setUserAccount(value: T?) = if (value == null) clearUserInfo() else saveUserInfo(value)


    /**
     * apply() writes to disk in the background, but the in-memory preferences update at once, so a
     * following read sees the value.
     */
    private fun saveUserInfo(value: T) =
        preferences.edit().putString(userInfoKey, value.toStringRepresentation()).apply()

    /**
     * A missing key yields null without calling the parser, and the parser itself may also return
     * null.
     */
    private fun loadUserInfo(): T? = preferences
        .getString(userInfoKey, null)?.let { userAccountConfiguration.loadFromStringRepresentation(it) }

    private fun clearUserInfo() =
        preferences.edit().remove(userInfoKey).apply()

    companion object {
        private var name = "user_storage_preferences"
        const val userInfoKey = "user_account_key"
    }
}
