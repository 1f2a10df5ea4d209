/*
 * doStart runs one version check, then follows the task service: while it works on a database task
 * the state shows UPDATING, and the first report after that work ends triggers a new check. The
 * updating flag carries the previous report from one callback to the next. States go out by
 * postValue, so they can come from any thread; the update button posts a one-shot Synchronize
 * effect with the NORMAL database's tasks for the screen to start.
 */
package pl.norririo.framework.core_treespot_framework.settings.viewModel.database

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pl.norririo.coroutinedispatchers.DispatcherProvider
import pl.norririo.framework.core.taskSystem.TaskServiceObserver
import pl.norririo.framework.core.taskSystem.TaskServiceState
import pl.norririo.framework.core_database.databaseManager.AbstractDatabaseManager
import pl.norririo.framework.core_treespot_framework.database.TreespotDatabase
import pl.norririo.framework.core_treespot_framework.tasks.ServiceTaskProvider
import pl.norririo.library.lifecycledObject.LifecycledObject
import pl.norririo.library.mvvm.architecture.liveData.postEvent
import pl.norririo.library.mvvm.architecture.viewModel.CoroutineViewModel

/**
 * The guide database's state on the settings screen: whether it is the server's version, and while
 * the background service updates it; once the service is done, the version is asked again.
 */
class SettingsDatabaseViewModel(
    private val databaseManager: AbstractDatabaseManager,
    private val serviceTaskProvider: ServiceTaskProvider,
    private val serviceObserver: TaskServiceObserver
) : CoroutineViewModel() {

    private val viewState = MutableLiveData<SettingsViewState>()
    val viewStateData: LiveData<SettingsViewState> get() = viewState

    private val viewEffect = MutableLiveData<LifecycledObject<SettingsDatabaseViewEffect>>()
    val viewEffectData: LiveData<LifecycledObject<SettingsDatabaseViewEffect>> get() = viewEffect

    private var updating = false

    override fun doStart() {
        checkUpdateTime()
        launch {
            serviceObserver.observeService { state ->
                val working = state is TaskServiceState.WORKING && TaskServiceObserver.checkIfServiceHasDatabaseTask(state)
                // Example: a WORKING report with a database task, then any other report: the first
                // sets updating to true and shows UPDATING, and the second still sees updating as
                // true and rechecks.
                if (working) viewState.postValue(SettingsViewState(LoadingType.UPDATING))
                else if (updating) checkUpdateTime()
                updating = working
            }
        }
    }

    fun checkUpdateTime() {
        viewState.postValue(SettingsViewState(LoadingType.CHECKING))
        launch {
            viewState.postValue(try {
                // Any exception from the check becomes an error state, so the screen leaves
                // CHECKING.
                SettingsViewState(isDatabaseActual = withContext(DispatcherProvider.IO) { databaseManager.isDatabaseActual() })
            } catch (e: Exception) {
                SettingsViewState(showError = true, errorMessage = e.message)
            })
        }
    }

    fun onUpdateDatabaseClicked() {
        postEvent(viewEffect, SettingsDatabaseViewEffect.Synchronize(
            serviceTaskProvider.getServiceTasksForDatabase(TreespotDatabase.NORMAL)
        ))
    }
}
