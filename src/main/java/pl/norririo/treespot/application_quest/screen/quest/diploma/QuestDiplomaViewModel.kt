/*
 * Turns the base diploma view model's loading callbacks into a single stream of view states. Each
 * callback posts a QuestDiplomaViewResult into a private LiveData. The mediator combines each new
 * result with the previous state through toViewState, starting from a default state. The view
 * observes only the read-only viewStateLiveData.
 */
package pl.norririo.treespot.application_quest.screen.quest.diploma

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.diploma.BaseQuestDiplomaViewModel
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.diploma.FullQuestResult
import pl.norririo.library.mvvm.architecture.liveData.scanMap

class QuestDiplomaViewModel : BaseQuestDiplomaViewModel() {

    private val mutableViewStateLiveData = MediatorLiveData<QuestDiplomaViewState>()

    val viewStateLiveData: LiveData<QuestDiplomaViewState> = mutableViewStateLiveData

    private val mutableResultData = MutableLiveData<QuestDiplomaViewResult>()


    init {
        mutableViewStateLiveData.scanMap(
            defaultValue = QuestDiplomaViewState(),
            newDataLiveData = mutableResultData,
            operation = ::mapResultToViewState
        )
    }

    private fun mapResultToViewState(
        lastState: QuestDiplomaViewState,
        result: QuestDiplomaViewResult
    ): QuestDiplomaViewState {
        return result.toViewState(lastState)
    }

    override fun onLoadingStarted() {
        // postValue lets these callbacks arrive from any thread. Several posts made before the
        // main thread runs can collapse into the last one.
        mutableResultData.postValue(QuestDiplomaViewResult.Loading)
    }

    override fun onLoadingSuccessful(result: FullQuestResult) {
        mutableResultData.postValue(QuestDiplomaViewResult.Success(result))
    }

    override fun onLoadingFailed() {
        mutableResultData.postValue(QuestDiplomaViewResult.Failure)
    }
}
