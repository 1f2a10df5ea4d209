package pl.norririo.framework.core_database.databaseManager

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import java.io.File
import java.net.URL

import pl.norririo.framework.core_database.DatabaseApplication
import pl.norririo.framework.core_database.databaseCreator.DatabaseCreator
import pl.norririo.framework.core_database.main.DatabaseConfiguration
import pl.norririo.framework.core_database.main.DatabaseInterferer
import pl.norririo.framework.core_database.main.TreespotDatabaseHelper
import pl.norririo.framework.core_database.read.TreespotParser
import pl.norririo.framework.core_database.updater.DatabaseFetchResult

/**
 * Keeps one database: builds it from its structure asset or downloads it from the content server,
 * replaces it when the server has a newer version, and hands out the open database.
 * Calls block on disk and network, so they belong on a background thread.
 */
abstract class AbstractDatabaseManager {

    abstract val configuration: DatabaseConfiguration

    private var helper: TreespotDatabaseHelper? = null

    val currentDatabase: TreespotDatabaseHelper
        @Synchronized get() = helper ?: TreespotDatabaseHelper(
            context, configuration.databaseName, configuration.databaseVersion
        ).also { helper = it }

    /** The version of the content held, 0 before the first build. */
    private val version: Long
        get() = preferences.getLong(VERSION_KEY, 0)

    private val context: Context
        get() = DatabaseApplication.application

    private val preferences
        get() = context.getSharedPreferences(configuration.tag, Context.MODE_PRIVATE)

    private val databaseFile: File
        get() = context.getDatabasePath(configuration.databaseName)

    /** Builds the database unless it has been built already. */
    fun createDatabase(): DatabaseFetchResult = try {
        when {
            preferences.contains(VERSION_KEY) && databaseFile.exists() -> DatabaseFetchResult.UpToDate
            configuration.databaseStructureFileName.isNotEmpty() -> build(
                TreespotParser.parseToStructure(
                    context.assets.open(configuration.databaseStructureFileName).bufferedReader().readText()
                )
            )
            else -> downloadDatabase()
        }
    } catch (e: Exception) {
        DatabaseFetchResult.Error(e)
    }

    /** Asks the server for its version and downloads the database when it differs from the one held. */
    fun updateDatabase(): DatabaseFetchResult = try {
        if (isDatabaseActual()) DatabaseFetchResult.UpToDate
        else downloadDatabase()
    } catch (e: Exception) {
        DatabaseFetchResult.Error(e)
    }

    /** Whether the database held is the server's version; throws when the server can't be asked. */
    fun isDatabaseActual(): Boolean = fetchServerVersion() == version && preferences.contains(VERSION_KEY)

    private fun fetchServerVersion(): Long =
        TreespotParser.parseVersion(URL(remoteConfigUrl ?: serverUrl("update/version")).readText())

    private fun downloadDatabase(): DatabaseFetchResult =
        build(TreespotParser.parseToStructure(URL(remoteConfigUrl ?: serverUrl("update/database")).readText()))

    /** The database file on the file server that the configuration names, which holds its version too. */
    private val remoteConfigUrl: String?
        get() = configuration.databaseNameRemoteConfig.takeIf { it.isNotEmpty() }?.let { configuration.fileURL + it }

    private fun serverUrl(path: String) =
        "${configuration.sourceUrl}$path?country=${configuration.databaseCountry}"

    /**
     * Builds the structure into a new file, lets the interferers work on it next to the database it
     * replaces, then puts it in that one's place.
     */
    @Synchronized
    private fun build(result: DatabaseFetchResult): DatabaseFetchResult {
        if (result !is DatabaseFetchResult.StructureFetchSuccess) return result
        val newFile = File(databaseFile.path + ".new")
        newFile.parentFile?.mkdirs()
        SQLiteDatabase.deleteDatabase(newFile)
        val database = SQLiteDatabase.openOrCreateDatabase(newFile, null)
        try {
            val previous = if (databaseFile.exists()) currentDatabase.writableDatabase else null
            val creator = DatabaseCreator(database, previous)
            creator.saveStructure(result.structure)
            configuration.interferers
                .filter { it.enabled && it.type == DatabaseInterferer.Type.AFTER_STRUCTURE_CREATED }
                .forEach { it.doInterfer(creator) }
            database.version = configuration.databaseVersion
        } finally {
            database.close()
        }
        helper?.close()
        helper = null
        SQLiteDatabase.deleteDatabase(databaseFile)
        newFile.renameTo(databaseFile)
        preferences.edit().putLong(VERSION_KEY, result.structure.version).apply()
        return result
    }

    private companion object {
        const val VERSION_KEY = "version"
    }
}
