/*
 * Turns the audio guide manager's loading, content and error results for one trip into the view
 * state that the map fragment shows. Each new state is copied from the previous one.
 */
package pl.norririo.treespot.application_audioguide.map

import pl.norririo.framework.treespot_audioguide_framework.AudioGuideLogicViewModel
import pl.norririo.framework.treespot_audioguide_framework.AudioGuideViewState
import pl.norririo.framework.treespot_audioguide_framework.AudioItem
import pl.norririo.library.audio_manager_library.manager.AudioguideManager
import pl.norririo.library.mvvm.architecture.lce.Lce

class AudioGuideMapViewModel(tripId: Int, audioGuideManager: AudioguideManager) : AudioGuideLogicViewModel<AudioGuideViewState<AudioMapItem>>(AudioGuideViewState(), tripId, audioGuideManager) {

    override fun mapResultToViewState(lastState: AudioGuideViewState<AudioMapItem>, result: Lce<List<AudioItem>>): AudioGuideViewState<AudioMapItem> {
        return when (result) {
            is Lce.Loading -> {
                // The previous content is kept while loading, so the existing markers stay.
                lastState.copy(isLoading = true, showError = false)
            }
            is Lce.Content -> {
                val content = result.content.map {
                    // Missing coordinates become 0.0, and altitude is always 0.0.
                    AudioMapItem(it.id, it.latitude ?: 0.0, it.longitude ?: 0.0, 0.0, it.itemId, it.position, it.name, it.isVisited)
                }
                lastState.copy(isLoading = false, showError = false, content = content)
            }
            is Lce.Error -> {
                // The previous content is kept; only the loading and error flags change.
                lastState.copy(isLoading = false, showError = true)
            }
        }
    }

}
