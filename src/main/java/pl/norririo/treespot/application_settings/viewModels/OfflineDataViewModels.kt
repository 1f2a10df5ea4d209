/*
 * A base view model turns service state into a working flag, and a download tap into a one-off
 * view effect. With a connection, the effect is the tasks to synchronize, or for the map the
 * area-picker effect; without one, it is a no-internet error. Each subclass only chooses which
 * task list of the provider it tracks and requests.
 */
package pl.norririo.treespot.application_settings.viewModels

import android.content.Context
import android.net.ConnectivityManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.launch
import pl.norririo.framework.core.taskSystem.ServiceTask
import pl.norririo.framework.core.taskSystem.TaskServiceObserver
import pl.norririo.framework.core.taskSystem.TaskServiceState
import pl.norririo.framework.core_treespot_framework.settings.viewModel.offlineData.OfflineDataViewEffect
import pl.norririo.framework.core_treespot_framework.tasks.ServiceTaskProvider
import pl.norririo.library.lifecycledObject.LifecycledObject
import pl.norririo.library.mvvm.architecture.liveData.postEvent
import pl.norririo.library.mvvm.architecture.viewModel.CoroutineViewModel

/**
 * One kind of offline data in the settings: its download goes to the background service, and
 * [workingData] tells whether the service runs one of its tasks.
 */
abstract class OfflineDataViewModel(
    private val context: Context,
    private val serviceObserver: TaskServiceObserver,
    private val tasks: () -> List<Pair<ServiceTask, Int>>
) : CoroutineViewModel() {

    private val viewEffect = MutableLiveData<LifecycledObject<OfflineDataViewEffect>>()
    val viewEffectData: LiveData<LifecycledObject<OfflineDataViewEffect>> get() = viewEffect

    /**
     * Starts false, so observers see "not working" until the service reports otherwise.
     */
    private val working = MutableLiveData(false)
    val workingData: LiveData<Boolean> get() = working

    override fun doStart() {
        launch {
            serviceObserver.observeService { state ->
                val keys = tasks().map { it.first.key }
                working.postValue(state is TaskServiceState.WORKING && state.tasks.any { it.key in keys })
            }
        }
    }

    fun onDownloadClicked() {
        @Suppress("DEPRECATION")
        val connected = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .activeNetworkInfo?.isConnected == true
        postEvent(viewEffect, if (connected) downloadEffect() else OfflineDataViewEffect.NoInternetError)
    }

    /**
     * Open so that a subclass can replace the effect; the default sends the current tasks with
     * their priorities for the view to synchronize.
     */
    protected open fun downloadEffect(): OfflineDataViewEffect = OfflineDataViewEffect.Synchronize(tasks())
}

class OfflinePhotosViewModel(context: Context, observer: TaskServiceObserver, provider: ServiceTaskProvider) :
    OfflineDataViewModel(context, observer, provider::getOfflinePhotoTasks)

class OfflineQuestsViewModel(context: Context, observer: TaskServiceObserver, provider: ServiceTaskProvider) :
    OfflineDataViewModel(context, observer, provider::getQuestMultimediaTasks)

class OfflineAudioViewModel(context: Context, observer: TaskServiceObserver, provider: ServiceTaskProvider) :
    OfflineDataViewModel(context, observer, provider::getAudioGuideMultimediaTasks)

class OfflinePanoramasViewModel(context: Context, observer: TaskServiceObserver, provider: ServiceTaskProvider) :
    OfflineDataViewModel(context, observer, provider::getPanoramasTasks)

/** The map's area is picked on MapAreaActivity before its tiles download. */
class OfflineMapViewModel(context: Context, observer: TaskServiceObserver, provider: ServiceTaskProvider) :
    OfflineDataViewModel(context, observer, provider::getMapOfflineTasks) {
    /**
     * Tapping download asks for the area picker instead of requesting tasks directly.
     */
    override fun downloadEffect() = OfflineDataViewEffect.MapCreator
}
