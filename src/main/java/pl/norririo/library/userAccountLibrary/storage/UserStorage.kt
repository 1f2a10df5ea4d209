/*
 * Reads and writes one user account, where null means none stored.
 */
package pl.norririo.library.userAccountLibrary.storage

import pl.norririo.library.userAccountLibrary.UserData

interface UserStorage<T: UserData> {
    fun getUserAccount(): T?
    fun setUserAccount(value: T?)
}
