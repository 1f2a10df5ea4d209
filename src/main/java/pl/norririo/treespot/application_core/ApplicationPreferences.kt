package pl.norririo.treespot.application_core

import android.content.Context
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication

/** The app's own state between launches. */
class ApplicationPreferences {
    private val preferences = BaseTreespotApplication.application.getSharedPreferences("application_preferences", Context.MODE_PRIVATE)

    /** Whether the first launch's setup is done. */
    var wasFirstTimeRun: Boolean
        get() = preferences.getBoolean("was_first_time_run", false)
        set(value) = preferences.edit().putBoolean("was_first_time_run", value).apply()
}
