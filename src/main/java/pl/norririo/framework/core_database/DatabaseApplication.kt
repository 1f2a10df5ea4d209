package pl.norririo.framework.core_database

import android.app.Application

import pl.norririo.framework.core_database.configuration.AbstractDatabaseSettings

/**
 * What the database layer needs from the app; the application sets both when it starts.
 */
object DatabaseApplication {
    lateinit var application: Application
    lateinit var settings: AbstractDatabaseSettings
}
