/*
 * onCreate stores the instance, hands the database layer its settings and then starts Koin, so
 * Koin modules and the companion getters can already read appSettings. The companion getters go
 * through the stored instance on every read. createDatabases is a separate suspend step, which the
 * splash screen awaits before it runs its start tasks.
 */
package pl.norririo.framework.core_treespot_framework.configuration

import android.app.Application
import android.content.Context
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.core_database.DatabaseApplication
import pl.norririo.framework.core_treespot_framework.file.FileSettings
import pl.norririo.framework.core_treespot_framework.imageManager.ImageManager
import pl.norririo.framework.core_treespot_framework.navigationDrawer.ProjectNavigator
import pl.norririo.framework.core_treespot_framework.qr_codes.QrListener
import pl.norririo.framework.core_treespot_framework.router.base.ControlledRouter

/**
 * The guide's application: an app names its settings, files, navigator and Koin modules, and the
 * framework reads them through the companion once onCreate has run.
 */
abstract class BaseTreespotApplication : Application() {

    abstract val qrListener: QrListener
    abstract val currentControlledRouter: ControlledRouter
    abstract val appSettings: AbstractApplicationSettings
    abstract val appFileSettings: FileSettings
    abstract val treespotNavigator: ProjectNavigator

    /**
     * Open so an app can return its own inflater; the default builds a new CoreInflater on every
     * call.
     */
    open fun getCoreInflaterProvider(context: Context): CoreInflater = CoreInflater(context)

    abstract fun initKoin(): List<Module>

    override fun onCreate() {
        super.onCreate()
        instance = this
        initializeDatabaseManagers()
        startKoin {
            androidContext(this@BaseTreespotApplication)
            modules(initKoin())
        }
    }

    /** Hands the database layer the application and the app's database settings. */
    open fun initializeDatabaseManagers() {
        DatabaseApplication.application = this
        DatabaseApplication.settings = appSettings.databaseSettings
    }

    /** Builds the guide's database unless it has been built already. */
    open suspend fun createDatabases() {
        // The build runs on the IO dispatcher, so awaiting it from the main thread does not block
        // that thread.
        withContext(Dispatchers.IO) { appSettings.databaseSettings.databaseManager.createDatabase() }
    }

    /** The content server, with a trailing slash. */
    object ContentServer {
        /**
         * Only the first configuration's source URL counts; with no configurations, first() throws
         * NoSuchElementException.
         */
        val baseUrl: String get() = settings.databaseSettings.databaseConfigurations.first().sourceUrl
    }

    companion object {
        /**
         * Until onCreate sets it, every getter below that reads it throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var instance: BaseTreespotApplication

        val application: Application get() = instance
        val settings: AbstractApplicationSettings get() = instance.appSettings
        val projectNavigator: ProjectNavigator get() = instance.treespotNavigator
        val imageManager = ImageManager

        val fileSettings: FileSettings
            /**
             * The JVM name keeps this getter from clashing with getFileSettings below, which would
             * otherwise have the same signature as the default getter.
             */
            @JvmName("fileSettings") get() = instance.appFileSettings

        fun getFileSettings(): FileSettings = fileSettings

        /**
         * Resolves the colour with the application as context, so no activity is needed.
         */
        fun getColor(@ColorRes colorId: Int): Int = ContextCompat.getColor(application, colorId)

        fun getString(@StringRes stringId: Int): String = application.getString(stringId)
    }
}
