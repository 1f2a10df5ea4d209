/*
 * Defines how stored text is turned into a user account and where storage read and write failures
 * are reported.
 */
package pl.norririo.library.userAccountLibrary.configuration

import pl.norririo.library.userAccountLibrary.UserData

interface UserAccountConfiguration<out T: UserData>{
    fun loadFromStringRepresentation(text: String): T?

    fun logNonFatalGet(userAccount: UserData?, t: Throwable)

    fun logNonFatalSet(userAccount: UserData?, t: Throwable)
}
