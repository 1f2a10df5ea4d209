/*
 * Wires the account stack: a DoubleCheckUserStorage over keychain and preferences storage, wrapped
 * by CachedPrefUserAccount, with the storage also registered in Koin. Both storages and Koin take
 * UserAccountContentProvider.appContext.
 */
package pl.norririo.library.userAccountLibrary

import org.koin.android.ext.koin.androidContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import pl.norririo.library.userAccountLibrary.configuration.UserAccountConfiguration
import pl.norririo.library.userAccountLibrary.storage.CachedKeychainUserStorage
import pl.norririo.library.userAccountLibrary.storage.DoubleCheckUserStorage
import pl.norririo.library.userAccountLibrary.storage.PreferencesUserStorage

class UserAccountInitialization<T : UserData>(private val userAccountConfiguration: UserAccountConfiguration<T>) {
    fun initialize(): UserAccount<T> {
        val doubleCheckUserStorage =
            DoubleCheckUserStorage<T>(
                CachedKeychainUserStorage(
                    UserAccountContentProvider.appContext,
                    userAccountConfiguration
                ),
                PreferencesUserStorage(
                    UserAccountContentProvider.appContext,
                    userAccountConfiguration
                ),
                userAccountConfiguration
            )
        // The returned account is a separate object from the one Koin builds for UserAccount; both
        // read the same storage, but each keeps its own cached session.
        val userAccount = CachedPrefUserAccount(doubleCheckUserStorage)
        initializeKoin(doubleCheckUserStorage)
        return userAccount
    }

    private fun initializeKoin(doubleCheckUserStorage: DoubleCheckUserStorage<T>) {
        val userAccountModule = UserAccountModule(doubleCheckUserStorage)
        val modulesToLoad = listOf(userAccountModule.invoke())

        try {
            // Joins an already started Koin container, leaving the modules registered there in
            // place.
            loadKoinModules(modulesToLoad)
        } catch (e: IllegalStateException) {
            // Koin has not been started yet, so start it with these modules
            startKoin {
                // androidContext is only set on this path; an existing container keeps its own
                // context.
                androidContext(UserAccountContentProvider.appContext)
                modules(modulesToLoad)
            }
        }
    }
}
