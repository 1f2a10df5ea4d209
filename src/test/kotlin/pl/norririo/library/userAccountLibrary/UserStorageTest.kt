/*
 * Checks how a signed-in user is stored. Account initialization must bring the user back after
 * Koin is stopped and started again. The double-check storage reads a keychain first and turns to
 * the preferences storage only when the keychain throws. Each such failure is reported through the
 * configuration's non-fatal hooks, which this test collects in logged.
 */
package pl.norririo.library.userAccountLibrary

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.norririo.library.userAccountLibrary.configuration.UserAccountConfiguration
import pl.norririo.library.userAccountLibrary.storage.DoubleCheckUserStorage
import pl.norririo.library.userAccountLibrary.storage.PreferencesUserStorage
import pl.norririo.library.userAccountLibrary.storage.UserStorage

@RunWith(RobolectricTestRunner::class)
class UserStorageTest {

    /**
     * Stored as "login:token"; the configuration splits it back on the colon.
     */
    data class User(val login: String, override val token: String) : UserData {
        override fun toStringRepresentation() = "$login:$token"
    }

    /**
     * Records the non-fatal get and set reports in the order they arrive; the keychain test checks
     * them at its end.
     */
    private val logged = mutableListOf<String>()

    private val configuration = object : UserAccountConfiguration<User> {
        override fun loadFromStringRepresentation(text: String) = text.split(":").let { User(it[0], it[1]) }
        override fun logNonFatalGet(userAccount: UserData?, t: Throwable) { logged += "get $userAccount" }
        override fun logNonFatalSet(userAccount: UserData?, t: Throwable) { logged += "set $userAccount" }
    }

    /**
     * A keychain that throws on every get and set while broken is true, and otherwise holds one
     * user in memory.
     */
    private class Keychain(var user: User?, var broken: Boolean = false) : UserStorage<User> {
        override fun getUserAccount() = if (broken) error("keychain") else user
        override fun setUserAccount(value: User?) = if (broken) error("keychain") else user = value
    }

    private val preferences = PreferencesUserStorage(RuntimeEnvironment.getApplication(), configuration)

    @Test
    fun signedInUserOutlivesRestart() {
        // Gives the library the application context directly before initialize runs.
        UserAccountContentProvider.appContext = RuntimeEnvironment.getApplication()
        // Stopping Koin before and after each run means each initialize runs with no Koin context
        // left from the one before.
        stopKoin()
        try {
            val account = UserAccountInitialization(configuration).initialize()
            account.signIn(User("ala", "t1"))
            assertEquals("t1", account.userSession.token)
        } finally { stopKoin() }
        try {
            // A fresh initialization reads t1 back, so the sign-in was persisted and not only held
            // in memory.
            assertEquals("t1", UserAccountInitialization(configuration).initialize().userSession.token)
        } finally { stopKoin() }
    }

    @Test
    fun keychainIsReadFirstAndPreferencesOnlyWhenItFails() {
        val keychain = Keychain(User("ala", "t1"))
        val storage = DoubleCheckUserStorage(keychain, preferences, configuration)
        preferences.setUserAccount(User("ola", "t2"))
        // The keychain's t1 wins, even though the preferences hold t2.
        assertEquals("t1", storage.getUserAccount()?.token)

        keychain.broken = true
        // With the keychain throwing, the value comes from the preferences, and the failure is
        // logged together with that user.
        assertEquals("t2", storage.getUserAccount()?.token)
        storage.setUserAccount(null)
        // The preferences are cleared even though the keychain write failed, and that failure is
        // logged as "set null".
        assertNull(preferences.getUserAccount())
        assertEquals(listOf("get User(login=ola, token=t2)", "set null"), logged)
    }
}
