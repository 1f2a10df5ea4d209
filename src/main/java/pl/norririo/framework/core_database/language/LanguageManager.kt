package pl.norririo.framework.core_database.language

import android.content.Context
import android.content.res.Configuration

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import java.util.Locale

import pl.norririo.framework.core_database.DatabaseApplication

/**
 * The content language, pl, en or de: the one picked in the settings, else the device's when it is
 * one of them, else pl. The builders read their rows' translations in it.
 */
class LanguageManager(private val activity: AppCompatActivity) {

    fun setLanguage(context: Context?, language: String) {
        preferences.edit().putString(LANGUAGE_KEY, language).apply()
        val locale = Locale(language)
        Locale.setDefault(locale)
        (context ?: activity).resources.let {
            val configuration = Configuration(it.configuration)
            configuration.setLocale(locale)
            @Suppress("DEPRECATION")
            it.updateConfiguration(configuration, it.displayMetrics)
        }
        mutableData.postValue(locale)
    }

    companion object {
        private const val LANGUAGE_KEY = "language"
        private val LANGUAGES = listOf("pl", "en", "de")

        private val preferences
            get() = DatabaseApplication.application.getSharedPreferences("language_manager", Context.MODE_PRIVATE)

        val currentLocale: Locale?
            get() = Locale(preferences.getString(LANGUAGE_KEY, null)
                ?: Locale.getDefault().language.takeIf { it in LANGUAGES } ?: "pl")

        private val mutableData by lazy { MutableLiveData(currentLocale) }

        /** The current language, and each one picked later. */
        val data: LiveData<Locale?> get() = mutableData
    }
}
