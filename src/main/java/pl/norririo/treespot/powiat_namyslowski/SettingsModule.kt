/*
 * Builds one Koin module for the settings screen: a single SynchronizationPreferences, the
 * database view model, and one view model per kind of offline data. Each offline view model gets
 * the application context, the background task emitter as its service observer, and a
 * ServiceTaskProvider resolved from elsewhere.
 */
package pl.norririo.treespot.powiat_namyslowski

import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import pl.norririo.framework.core.taskSystem.TaskEmitter
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.settings.cache.SynchronizationPreferences
import pl.norririo.framework.core_treespot_framework.settings.viewModel.database.SettingsDatabaseViewModel
import pl.norririo.treespot.application_settings.viewModels.OfflineAudioViewModel
import pl.norririo.treespot.application_settings.viewModels.OfflineMapViewModel
import pl.norririo.treespot.application_settings.viewModels.OfflinePanoramasViewModel
import pl.norririo.treespot.application_settings.viewModels.OfflinePhotosViewModel
import pl.norririo.treespot.application_settings.viewModels.OfflineQuestsViewModel

/** What the settings screen uses; the service's task lists come from ServiceModule. */
object SettingsModule {
    /**
     * invoke lets callers write SettingsModule() and get the same module instance each time.
     */
    operator fun invoke() = settingsModule

    private val settingsModule = module {
        // One instance is shared by everything that resolves it.
        single { SynchronizationPreferences(androidContext()) }
        viewModel {
            SettingsDatabaseViewModel(
                BaseTreespotApplication.settings.databaseSettings.databaseManager, get(), TaskEmitter.BackgroundTaskEmitter
            )
        }
        // viewModel ties each instance to the screen that asks for it; get() resolves the
        // ServiceTaskProvider, which this module does not declare.
        viewModel { OfflinePhotosViewModel(androidContext(), TaskEmitter.BackgroundTaskEmitter, get()) }
        viewModel { OfflineQuestsViewModel(androidContext(), TaskEmitter.BackgroundTaskEmitter, get()) }
        viewModel { OfflineAudioViewModel(androidContext(), TaskEmitter.BackgroundTaskEmitter, get()) }
        viewModel { OfflinePanoramasViewModel(androidContext(), TaskEmitter.BackgroundTaskEmitter, get()) }
        viewModel { OfflineMapViewModel(androidContext(), TaskEmitter.BackgroundTaskEmitter, get()) }
    }
}
