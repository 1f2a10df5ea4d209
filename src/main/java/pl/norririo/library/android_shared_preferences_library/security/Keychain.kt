package pl.norririo.library.android_shared_preferences_library.security

import android.content.Context
import android.util.Base64
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Values kept encrypted (AES-GCM) in the private preferences file of the keychain named name.
 * The AES key is made on first use and kept in the app's private no-backup storage.
 */
class Keychain(private val context: Context, private val name: String) {
    private val preferences = context.getSharedPreferences("keychain_$name", Context.MODE_PRIVATE)

    /**
     * Stores data (as JSON) under a new random key and returns that key.
     */
    fun saveData(data: Any): String {
        val cipher = Cipher.getInstance(TRANSFORMATION).apply { init(Cipher.ENCRYPT_MODE, secretKey()) }
        val encrypted = cipher.iv + cipher.doFinal(Gson().toJson(data).toByteArray(Charsets.UTF_8))
        return UUID.randomUUID().toString().also {
            preferences.edit().putString(it, Base64.encodeToString(encrypted, Base64.NO_WRAP)).apply()
        }
    }

    /**
     * Reads back the value saved under key; throws when nothing is stored under it.
     */
    inline fun <reified T> loadData(key: String): T = Gson().fromJson(decrypt(key), object : TypeToken<T>() {}.type)

    @PublishedApi
    internal fun decrypt(key: String): String {
        val stored = preferences.getString(key, null) ?: throw NoSuchElementException("No keychain value under $key")
        val bytes = Base64.decode(stored, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, secretKey(), GCMParameterSpec(TAG_BITS, bytes, 0, IV_SIZE))
        return String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE), Charsets.UTF_8)
    }

    private fun secretKey(): SecretKey {
        val file = File(context.noBackupFilesDir, "keychain_$name.key")
        if (!file.exists()) file.writeBytes(KeyGenerator.getInstance("AES").apply { init(256) }.generateKey().encoded)
        return SecretKeySpec(file.readBytes(), "AES")
    }

    private companion object {
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val IV_SIZE = 12
        const val TAG_BITS = 128
    }
}
