/*
 * Keeps a single push token string in private SharedPreferences under a fixed key.
 */
package pl.norririo.library.coroutinePushFcm.token

import android.content.Context
import pl.norririo.library.coroutinePush.token.PushTokenMemory

class PreferencesPushTokenMemory(context: Context): PushTokenMemory {

    companion object{
        private const val preferencesName = "push_token_memory"
        private const val tokenKey = "fcm_token_key"
    }

    private val preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)

    override fun savePushToken(token: String) {
        // apply writes to disk in the background, but getPushToken on the same preferences sees
        // the new value at once.
        preferences.edit()
            .putString(tokenKey, token)
            .apply()
    }

    override fun getPushToken(): String {
        // A missing token reads as an empty string, so hasPushToken treats a stored empty token as
        // no token.
        return preferences.getString(tokenKey, "") ?: ""
    }

    override fun hasPushToken(): Boolean {
        return getPushToken().isNotEmpty()
    }
}
