package pl.norririo.framework.core_database.main

import android.content.Context

import pl.norririo.framework.core_database.DatabaseApplication
import pl.norririo.framework.core_database.databaseCreator.DatabaseCreator

/**
 * Work an app adds to the building of a database, run at the point its type names, if enabled.
 */
abstract class DatabaseInterferer(val type: Type, val tag: String, val enabled: Boolean) {

    enum class Type {
        AFTER_STRUCTURE_CREATED
    }

    abstract fun doInterfer(creator: DatabaseCreator)

    object ContextHolder {
        val context: Context
            get() = DatabaseApplication.application
    }
}
