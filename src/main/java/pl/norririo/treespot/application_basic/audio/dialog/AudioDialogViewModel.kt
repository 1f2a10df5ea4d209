/*
 * Builds the state shown by an audio dialog for one item and records that the item was visited.
 * `load` looks up the item's audio place in the active trip, fetches the item's address and
 * category, loads the audio and posts the result; when no place matches it posts a placeholder
 * state instead. Both public calls read the active trip id fresh and work inside a launched
 * coroutine.
 */
package pl.norririo.treespot.application_basic.audio.dialog

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.launch
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.library.audio_manager_library.manager.AudioguideManager
import pl.norririo.library.audio_manager_library.model.VisitedPlace
import pl.norririo.library.audio_manager_library.service.AudioGuidePreferences
import pl.norririo.library.mvvm.architecture.viewModel.CoroutineViewModel
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.treespot.application_basic.audio.model.AudioFile

class AudioDialogViewModel(
    private val audioGuideManager: AudioguideManager,
    private val repository: ItemRepository<SimpleItem>
) : CoroutineViewModel() {

    /**
     * Kept private so only this class posts states, while observers get the read-only view below.
     */
    private val mutableViewStateLiveData = MutableLiveData<AudioDialogViewState>()
    val viewStateLiveData: LiveData<AudioDialogViewState> = mutableViewStateLiveData

    override fun doStart() {}

    fun load(itemId: Int) {
        launch {
            val activeTripId = AudioGuidePreferences.getActiveTripId()
            // If several places share the item id, the first one wins.
            val place = audioGuideManager.audioTripRepository
                .getAudioPlaces(activeTripId).firstOrNull { it.itemId == itemId }

            if (place != null) {
                val itemSql = ItemSqlBuilder()
                    .withAddress().withCategoryId()
                    .filterById { FilterOption.EQ(it, itemId) }.buildSql()
                val item = repository.simpleGetAndConvertItem(itemSql)
                // A missing item row gives category 0 and an empty address, unlike the -1 category
                // of the no-place state.
                val categoryId = item?.categoryId ?: 0
                val address = item?.address ?: ""
                val audioFile = AudioFile.loadAudio(place.uri!!)
                // `postValue` allows updating from whatever thread the coroutine runs on.
                mutableViewStateLiveData.postValue(
                    AudioDialogViewState(place.name, categoryId, address, audioFile)
                )

            } else {
                // No audio place for this item in the active trip: post an empty state
                mutableViewStateLiveData.postValue(
                    AudioDialogViewState("", -1, "", AudioFile.loadAudio(""))
                )
            }
        }
    }

    fun addToVisitedPlaces(itemId: Int) {
        launch {
            val activeTripId = AudioGuidePreferences.getActiveTripId()
            // Nothing here checks whether this trip and item pair is already stored.
            audioGuideManager.visitedPlacesRepository
                .addVisitedPlace(VisitedPlace(activeTripId, itemId))
        }
    }
}
