/*
 * Settings screen that connects one database view model and five offline-data view models to their
 * views, then reacts to their states and one-shot effects. All wiring happens in
 * onViewStateRestored. Each offline view is bound to its view model, observers are attached, and
 * only then is every view model started. Database states are drawn through a binder that is built
 * lazily. Synchronize effects from any view model are packed into a Bundle and sent to a
 * background-task service started in the foreground. The screen also keeps the wifi-only switch in
 * step with SynchronizationPreferences, opens the about and privacy screens, and changes the
 * language by restarting from the intro activity.
 */
package pl.norririo.treespot.application_settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.transition.TransitionManager

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

import pl.norririo.framework.core.extensions.putServiceTask
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core.staticFactories.IntentFactory
import pl.norririo.framework.core.taskSystem.ServiceTask
import pl.norririo.framework.core_database.language.LanguageManager
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.file.FileType
import pl.norririo.framework.core_treespot_framework.navigationDrawer.ApplicationTags
import pl.norririo.framework.core_treespot_framework.settings.cache.SynchronizationPreferences
import pl.norririo.framework.core_treespot_framework.settings.viewModel.database.LoadingType
import pl.norririo.framework.core_treespot_framework.settings.viewModel.database.SettingsDatabaseViewEffect
import pl.norririo.framework.core_treespot_framework.settings.viewModel.database.SettingsDatabaseViewModel
import pl.norririo.framework.core_treespot_framework.settings.viewModel.database.SettingsViewState
import pl.norririo.framework.core_treespot_framework.settings.viewModel.offlineData.OfflineDataViewEffect
import pl.norririo.library.mvvm.architecture.liveData.observeEvent
import pl.norririo.library.mvvm.architecture.liveData.observeSkipNull
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_settings.binder.DatabaseViewBinder
import pl.norririo.treespot.application_settings.map_area.MapAreaActivity
import pl.norririo.treespot.application_settings.view.OfflineAudioDataView
import pl.norririo.treespot.application_settings.view.OfflineMapDataView
import pl.norririo.treespot.application_settings.view.OfflinePanoramaDataView
import pl.norririo.treespot.application_settings.view.OfflinePhotosDataView
import pl.norririo.treespot.application_settings.view.OfflineQuestsDataView
import pl.norririo.treespot.application_settings.viewModels.OfflineAudioViewModel
import pl.norririo.treespot.application_settings.viewModels.OfflineMapViewModel
import pl.norririo.treespot.application_settings.viewModels.OfflinePanoramasViewModel
import pl.norririo.treespot.application_settings.viewModels.OfflinePhotosViewModel
import pl.norririo.treespot.application_settings.viewModels.OfflineQuestsViewModel

class SettingsFragment : ArgumentProcessorFragment() {

    override val layoutId = R.layout.fragment_new_settings
    private val synchronizationPreferences: SynchronizationPreferences by inject()

    /**
     * Koin's sharedViewModel scopes these view models to the host activity, so their state
     * outlives this fragment's view and is shared with other fragments of the same activity.
     */
    private val databaseViewModel: SettingsDatabaseViewModel by sharedViewModel()
    private val offlinePhotosDataViewModel: OfflinePhotosViewModel by sharedViewModel()
    private val offlineQuestsDataViewModel: OfflineQuestsViewModel by sharedViewModel()
    private val offlineAudioDataViewModel: OfflineAudioViewModel by sharedViewModel()
    private val offlinePanoramasDataViewModel: OfflinePanoramasViewModel by sharedViewModel()
    private val offlineMapsDataViewModel: OfflineMapViewModel by sharedViewModel()
    /**
     * view!! throws if read while no view exists. Its first use is in onNewDatabaseResponse, which
     * is only reached through an observer tied to viewLifecycleOwner.
     */
    private val databaseViewBinder by lazy {
        DatabaseViewBinder(view!!)
    }


    /**
     * Runs each time the fragment's view is created. Every observer below uses viewLifecycleOwner,
     * so all of them are removed together with the view.
     */
    @Suppress("UNNECESSARY_SAFE_CALL")
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Each database state is rendered by onNewDatabaseResponse.
        databaseViewModel.viewStateData.observeSkipNull(viewLifecycleOwner, ::onNewDatabaseResponse)

        // The photos view is bound without a file provider. The quests, audio, panorama and map
        // views below each get the provider for their own FileType.
        requireView()
            .findViewById<OfflinePhotosDataView>(R.id.offline_photos)
            .bindViewModel(offlinePhotosDataViewModel, viewLifecycleOwner)
        requireView()
            .findViewById<OfflineQuestsDataView>(R.id.offline_quests)
            .bindViewModel(
                offlineQuestsDataViewModel,
                viewLifecycleOwner,
                BaseTreespotApplication.fileSettings.getFileProvider(FileType.QUEST)
            )
        requireView()
            .findViewById<OfflineAudioDataView>(R.id.offline_audio)
            .bindViewModel(
                offlineAudioDataViewModel,
                viewLifecycleOwner,
                BaseTreespotApplication.fileSettings.getFileProvider(FileType.AUDIO)
            )
        requireView()
            .findViewById<OfflinePanoramaDataView>(R.id.offline_panoramas)
            .bindViewModel(
                offlinePanoramasDataViewModel,
                viewLifecycleOwner,
                BaseTreespotApplication.fileSettings.getFileProvider(FileType.PANORAMA)
            )
        requireView()
            .findViewById<OfflineMapDataView>(R.id.offline_maps)
            .bindViewModel(
                offlineMapsDataViewModel,
                viewLifecycleOwner,
                BaseTreespotApplication.fileSettings.getFileProvider(FileType.MAP)
            )

        databaseViewModel.viewEffectData.observeEvent(viewLifecycleOwner, ::onNewSettingsDatabaseViewEffect)
        // All five offline view models emit the same OfflineDataViewEffect type, so they share one
        // handler.
        offlinePhotosDataViewModel.viewEffectData.observeEvent(viewLifecycleOwner, ::onNewOfflineDataViewEffect)
        offlineQuestsDataViewModel.viewEffectData.observeEvent(viewLifecycleOwner, ::onNewOfflineDataViewEffect)
        offlineAudioDataViewModel.viewEffectData.observeEvent(viewLifecycleOwner, ::onNewOfflineDataViewEffect)
        offlinePanoramasDataViewModel.viewEffectData.observeEvent(viewLifecycleOwner, ::onNewOfflineDataViewEffect)
        offlineMapsDataViewModel.viewEffectData.observeEvent(viewLifecycleOwner, ::onNewOfflineDataViewEffect)

        // The start calls come after every observer above is attached, so what the view models
        // publish on start reaches the handlers.
        databaseViewModel.start()
        offlinePhotosDataViewModel.start()
        offlineQuestsDataViewModel.start()
        offlineAudioDataViewModel.start()
        offlinePanoramasDataViewModel.start()
        offlineMapsDataViewModel.start()

        val overWifi = requireView().findViewById<Switch>(R.id.over_wifi)
        // The switch is set before its listener is attached at the end of this method, so this
        // restore does not write the preference back.
        overWifi.isChecked = synchronizationPreferences.synchronizeOverWifiOnly()
        prepareApplicationVersion(BaseTreespotApplication.settings.applicationVersion)
        // The label and its arrow open the same screen, as do the privacy pair below. The safe
        // calls skip any of these views that are not in the layout.
        requireView().findViewById<TextView>(R.id.about_app)?.onClick {
            BaseTreespotApplication.projectNavigator(context, ApplicationTags.aboutAppTag)
        }
        requireView().findViewById<ImageView>(R.id.about_app_arrow)?.onClick {
            BaseTreespotApplication.projectNavigator(context, ApplicationTags.aboutAppTag)
        }
        requireView().findViewById<TextView>(R.id.policy_privacy)?.onClick {
            BaseTreespotApplication.projectNavigator(context, ApplicationTags.policyPrivacyTag)
        }
        requireView().findViewById<ImageView>(R.id.policy_privacy_arrow)?.onClick {
            BaseTreespotApplication.projectNavigator(context, ApplicationTags.policyPrivacyTag)
        }
        // Each flag stores its language code through LanguageManager and then restarts the
        // activity stack so the new language is applied.
        requireView().findViewById<ImageView>(R.id.language_pl)?.onClick {
            LanguageManager(activity as AppCompatActivity).setLanguage(context, "pl")
            refreshActivity(context)
        }
        requireView().findViewById<ImageView>(R.id.language_en)?.onClick {
            LanguageManager(activity as AppCompatActivity).setLanguage(context, "en")
            refreshActivity(context)
        }
        requireView().findViewById<ImageView>(R.id.language_de)?.onClick {
            LanguageManager(activity as AppCompatActivity).setLanguage(context, "de")
            refreshActivity(context)
        }
        // Attached last, so only user toggles reach here. Each one stores the new value.
        overWifi.setOnCheckedChangeListener { _, isChecked ->
            synchronizationPreferences.putSynchronizeOverWifi(isChecked)
        }
    }

    /**
     * Only does something when the context is an AppCompatActivity. finishAffinity closes this
     * activity and the ones below it with the same affinity, then the intro activity is started
     * fresh. For any other context the language is still stored but nothing restarts.
     */
    private fun refreshActivity(context: Context?) {
        if (context is AppCompatActivity) {
            context.finishAffinity()
            startActivity(Intent(context, BaseTreespotApplication.settings.introActivityClass))
        }
    }

    private fun onNewDatabaseResponse(viewState: SettingsViewState) {
        // Animates the visibility changes the binder makes below.
        TransitionManager.beginDelayedTransition(requireView().findViewById<ConstraintLayout>(R.id.root))
        // Branch order sets priority: loading beats error, and error beats info. For example, a
        // state with loadingType not NONE and showError true shows the loading view and hides the
        // error.
        when {
            viewState.loadingType != LoadingType.NONE -> {
                with(databaseViewBinder) {
                    hideError()
                    showLoading(viewState.loadingType)
                }
            }
            viewState.showError -> {
                with(databaseViewBinder) {
                    hideLoading()
                    // The error's refresh action asks the view model to check the update time
                    // again.
                    showError(
                        databaseInfoMessage = viewState.errorMessage,
                        actionRefreshClicked = { databaseViewModel.checkUpdateTime() }
                    )
                }
            }
            else -> {
                with(databaseViewBinder) {
                    hideLoading()
                    hideError()
                    // Shows whether the database is current. The update action is handed to the
                    // binder and goes to onUpdateDatabaseClicked.
                    showDbInfo(viewState.isDatabaseActual) {
                        databaseViewModel.onUpdateDatabaseClicked()
                    }
                }
            }
        }
    }

    /**
     * Only Synchronize is acted on. Any other database effect is ignored.
     */
    private fun onNewSettingsDatabaseViewEffect(settingsDatabaseViewEffect: SettingsDatabaseViewEffect) {
        if (settingsDatabaseViewEffect is SettingsDatabaseViewEffect.Synchronize) {
            startBgService(settingsDatabaseViewEffect.tasks)
        }
    }

    private fun onNewOfflineDataViewEffect(offlineDataViewEffect: OfflineDataViewEffect) {
        when (offlineDataViewEffect) {
            is OfflineDataViewEffect.Synchronize -> startBgService(offlineDataViewEffect.tasks)
            // Uses the nullable context. Makes a long toast when the view model reports no
            // connection.
            OfflineDataViewEffect.NoInternetError ->
                Toast.makeText(context, R.string.no_internet_connection, Toast.LENGTH_LONG).show()
            OfflineDataViewEffect.MapCreator -> {
                // requireContext throws if the fragment is detached, unlike the toast branch
                // above.
                val context = requireContext()
                context.startWithDefaultAnimation(Intent(context, MapAreaActivity::class.java))
            }
        }
    }

    /**
     * Joins the label resource with the version. For example, version "2.1.0" shows as the label
     * text followed by ": 2.1.0".
     */
    private fun prepareApplicationVersion(version: String) {
        val textView = requireView().findViewById<TextView>(R.id.application_version)
        textView.text = getString(R.string.application_version) + ": " + version
    }

    /**
     * Each (task, priority) pair is written into one Bundle, and that Bundle is sent to the
     * configured background-task service. ContextCompat starts it as a foreground service on
     * Android 8 and above, which requires the service to call startForeground promptly. An empty
     * list still starts the service, with an empty bundle.
     */
    private fun startBgService(tasks: List<Pair<ServiceTask, Int>>) {
        Bundle().apply {
            tasks.forEach { (serviceTask, priority) ->
                putServiceTask(serviceTask, priority)
            }
        }.let { bundle ->
            ContextCompat.startForegroundService(
                requireContext(),
                IntentFactory.createWithBundle(
                    requireContext(),
                    BaseTreespotApplication.settings.backgroundTaskServiceClass,
                    bundle
                )
            )
        }
    }
}
