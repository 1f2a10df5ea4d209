/*
 * Application class that joins the base, quest and audio guide application contracts and supplies
 * their settings, router, navigator and injection modules. When the app is created, it enables
 * WebView debugging in develop builds, re-runs the first audio guide task whenever the language
 * changes, and starts push handling against the content server. Database work is layered on the
 * base class: createDatabases creates the base databases first and then the quest database on the
 * IO dispatcher. initializeDatabaseManagers sets up the base managers before registering the quest
 * database configuration.
 */
package pl.norririo.treespot.powiat_namyslowski

import android.content.Context
import android.webkit.WebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.core.module.Module
import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.core_database.language.LanguageManager
import pl.norririo.framework.core_database.staticFactory.createDefaultRetrofit
import pl.norririo.framework.core_database.main.DatabaseConfiguration
import pl.norririo.framework.core_treespot_framework.configuration.AbstractApplicationSettings
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.file.FileSettings
import pl.norririo.framework.core_treespot_framework.file.TreespotFileSettings
import pl.norririo.framework.core_treespot_framework.navigationDrawer.ProjectNavigator
import pl.norririo.framework.core_treespot_framework.qr_codes.QrListener
import pl.norririo.framework.core_treespot_framework.router.base.ControlledRouter
import pl.norririo.framework.treespot_audioguide_framework.backgroundTasks.AudioGuideTaskProvider
import pl.norririo.framework.treespot_audioguide_framework.settings.AbstractAudioGuideSettings
import pl.norririo.framework.treespot_audioguide_framework.settings.AudioguideApplication
import pl.norririo.framework.treespot_framework.router.ControlledRouterImpl
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_database.interferer.QuestPlayInterferer
import pl.norririo.framework.treespot_quest_framework.BaseQuestApplication
import pl.norririo.framework.treespot_quest_framework.initializator.QuestApplication
import pl.norririo.framework.treespot_quest_framework.initializator.QuestInitializator
import pl.norririo.framework.treespot_quest_framework.settings.AbstractQuestSettings
import pl.norririo.framework.treespot_quest_user_account.UserAccountModule
import pl.norririo.library.android_utils_library.isDevelop
import pl.norririo.library.coroutinePushFcm.CoroutinePush
import pl.norririo.library.audio_manager_library.AudioGuideDatabaseModule
import pl.norririo.treespot.application_audioguide.AudioGuideModule
import pl.norririo.treespot.application_audioguide.AudioGuideSettings
import pl.norririo.treespot.application_basic.AppBasicModule
import pl.norririo.treespot.application_basic.base.CustomQrListener
import pl.norririo.treespot.application_quest.QuestModule
import pl.norririo.treespot.application_quest.QuestSettings
import pl.norririo.treespot.powiat_namyslowski.intro.IntroModule
import pl.norririo.treespot.powiat_namyslowski.push.AppPushListener
import pl.norririo.treespot.powiat_namyslowski.service.ServiceModule

class App : BaseTreespotApplication(), BaseQuestApplication, AudioguideApplication {
    /**
     * The listener is created on first access and is then reused.
     */
    override val qrListener: QrListener by lazy {
        CustomQrListener()
    }
    /**
     * A single router instance is created with the App and kept for its whole lifetime.
     */
    override val currentControlledRouter: ControlledRouter = ControlledRouterImpl()
    override val appSettings: AbstractApplicationSettings =
        ApplicationSettings

    override val appFileSettings: FileSettings = TreespotFileSettings
    override val audioGuideSettings: AbstractAudioGuideSettings
        get() = AudioGuideSettings
    override val questSettings: AbstractQuestSettings
        get() = QuestSettings
    /**
     * A custom getter, so every access builds a new navigator and callers share no navigator
     * state.
     */
    override val treespotNavigator: ProjectNavigator
        get() = CustomTreespotNavigator()

    override fun getCoreInflaterProvider(context: Context): CoreInflater {
        return CoreInflater(context)
    }

    override fun onCreate() {
        super.onCreate()
        // Remote inspection of WebView content is turned on only when isDevelop is true.
        if (this.isDevelop) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        // Run the first audio guide task again whenever the language changes
        LanguageManager.data.observeForever {
            // observeForever has no lifecycle owner, so this observer stays registered for as long
            // as the process runs. A new provider is built on each change. If it has no tasks,
            // firstOrNull skips the call. The empty callback ignores the task's completion.
            AudioGuideTaskProvider().tasks.firstOrNull()?.execute({})
        }
        // The push listener keeps a reference to this App.
        CoroutinePush.initialize(createDefaultRetrofit(ContentServer.baseUrl), AppPushListener(this))




    }


    override suspend fun createDatabases() {
        // super runs first, so the base databases exist before the quest database is created.
        // withContext suspends the caller until the IO work finishes.
        super.createDatabases()
        withContext(Dispatchers.IO){

            QuestDatabaseManager.createDatabase()
        }
    }

    override fun initKoin(): List<Module> {
        // Every module listed here is passed to the base class's Koin setup, so a module missing
        // from this list cannot supply its definitions.
        return listOf(
            AudioGuideDatabaseModule(),
            AudioGuideModule(),
            SettingsModule(),
            ServiceModule(),
            IntroModule(),
            AppBasicModule(),


            UserAccountModule(),
            QuestModule(),

            )
    }

    override fun initializeDatabaseManagers() {
        super.initializeDatabaseManagers()
        // Called after super, so the base database managers are ready first. The quest
        // configuration names the local database file, its structure file, the remote
        // configuration file, a preferences tag and a mutable list of interferers that holds
        // QuestPlayInterferer.
        QuestApplication.initialize(QuestInitializator(this,
            listOf(
                DatabaseConfiguration(
                    databaseVersion = 5,
                    databaseName = "quest_treespot.db",
                    databaseStructureFileName = "quest_structure.json",
                    databaseNameRemoteConfig = "quest_database.json",
                    fileURL = "http://tourism.example/",
                    tag = "quest_database_manager_preferences",
                    interferers = mutableListOf(QuestPlayInterferer)
                )
            )
        ))
    }
}
