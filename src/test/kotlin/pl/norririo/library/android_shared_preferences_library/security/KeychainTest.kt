/*
 * Robolectric tests of Keychain. A saved value is stored in the keychain_TOKEN preferences without
 * its plain text, a second instance with the same name reads it back, and an unknown key throws
 * NoSuchElementException.
 */
package pl.norririo.library.android_shared_preferences_library.security

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class KeychainTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun storesEncryptedAndReadsBack() {
        val key = Keychain(context, "TOKEN").saveData("{\"login\":\"anna\"}")

        // saveData returns the key under which the value sits in the preferences named after the
        // keychain; the string stored there must not contain the login.
        val stored = context.getSharedPreferences("keychain_TOKEN", Context.MODE_PRIVATE).getString(key, null)!!
        assertFalse(stored.contains("anna"))
        // A new instance reads it with the key kept in private storage
        assertEquals("{\"login\":\"anna\"}", Keychain(context, "TOKEN").loadData<String>(key))
    }

    @Test(expected = NoSuchElementException::class)
    fun unknownKeyThrows() {
        Keychain(context, "TOKEN").loadData<String>("missing")
    }
}
