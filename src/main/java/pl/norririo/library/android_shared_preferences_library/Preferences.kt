package pl.norririo.library.android_shared_preferences_library

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A private preferences file named name; subclasses declare its values as delegated properties.
 */
open class Preferences(name: String, context: Context) {
    protected val preferences: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * A String stored under key; defaultValue while nothing is stored.
     */
    inner class StringPref(private val key: String, private val defaultValue: String) : ReadWriteProperty<Any, String> {
        override fun getValue(thisRef: Any, property: KProperty<*>): String =
            preferences.getString(key, defaultValue) ?: defaultValue

        override fun setValue(thisRef: Any, property: KProperty<*>, value: String) =
            preferences.edit().putString(key, value).apply()
    }
}
