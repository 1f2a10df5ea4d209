/*
 * Pairs a primary storage with a fallback. Reads try the primary and, if it throws, log the
 * failure and return the fallback's account instead. Writes go to the fallback whether or not the
 * primary threw.
 */
package pl.norririo.library.userAccountLibrary.storage

import pl.norririo.library.userAccountLibrary.UserData
import pl.norririo.library.userAccountLibrary.configuration.UserAccountConfiguration

class DoubleCheckUserStorage<T: UserData> (private val keychainStorage: UserStorage<T>,
                                              private val preferencesStorage: UserStorage<T>,
                                              private val userAccountConfiguration: UserAccountConfiguration<T>)
    : UserStorage<T> {
    override fun getUserAccount(): T? = try {
            keychainStorage.getUserAccount()
        } catch (t: Throwable) {
            // This fallback read is not guarded, so an exception here propagates to the caller.
            val preferencesUserAccount = preferencesStorage.getUserAccount()
            userAccountConfiguration.logNonFatalGet(preferencesUserAccount, t)
            preferencesUserAccount
        }

    override fun setUserAccount(value: T?) {
        try {
            keychainStorage.setUserAccount(value)
        } catch (t: Throwable) {
            userAccountConfiguration.logNonFatalSet(value, t)
        } finally {
            // The finally block runs even if the logger throws, so the fallback receives every
            // write.
            preferencesStorage.setUserAccount(value)
        }
    }
}
