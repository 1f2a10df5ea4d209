package pl.norririo.framework.core_treespot_framework.settings.cache

import android.content.Context

/** Whether downloads wait for Wi-Fi; they do until the user says otherwise. */
class SynchronizationPreferences(context: Context) {

    private val preferences = context.getSharedPreferences("synchronization_preferences", Context.MODE_PRIVATE)

    fun synchronizeOverWifiOnly(): Boolean = preferences.getBoolean(WIFI_ONLY_KEY, true)

    fun putSynchronizeOverWifi(wifiOnly: Boolean) {
        preferences.edit().putBoolean(WIFI_ONLY_KEY, wifiOnly).apply()
    }

    private companion object {
        const val WIFI_ONLY_KEY = "wifi_only"
    }
}
