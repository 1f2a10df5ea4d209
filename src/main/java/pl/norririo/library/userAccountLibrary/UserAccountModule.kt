package pl.norririo.library.userAccountLibrary

import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module
import pl.norririo.library.userAccountLibrary.storage.DoubleCheckUserStorage
import pl.norririo.library.userAccountLibrary.storage.UserStorage

/**
 * Builds a Koin module that holds the given storage as a singleton bound to UserStorage, plus a
 * lazily created CachedPrefUserAccount bound to UserAccount.
 */
class UserAccountModule<T : UserData>(private val doubleCheckUserStorage: DoubleCheckUserStorage<T>) {
    fun invoke(): Module {
        return module {
            single {
                doubleCheckUserStorage
            } bind UserStorage::class

            single {
                // Resolves the storage registered above; generic types are erased, so the lookup
                // is by UserStorage alone.
                val userStorage = get<UserStorage<T>>()
                CachedPrefUserAccount(userStorage)
            } bind UserAccount::class
        }
    }
}
