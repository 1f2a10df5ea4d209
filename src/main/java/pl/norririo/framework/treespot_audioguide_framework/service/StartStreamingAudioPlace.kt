/*
 * Marks the place as visited for the trip, moves the trip's active manager on to that place, then
 * publishes a PREPARING state and a one-off view effect for it, and stores it as the view model's
 * last place. A null uri is passed on as an empty string.
 */
package pl.norririo.framework.treespot_audioguide_framework.service

import pl.norririo.library.audio_manager_library.model.AudioPlace
import pl.norririo.library.mvvm.architecture.liveData.postEvent

suspend fun startStreamingAudioPlace(
    viewModel: AudioGuideStreamingViewModel,
    tripId: Int,
    audioPlace: AudioPlace
) {
    viewModel.audioGuideManager.Database().addVisitedPlace(tripId, audioPlace.itemId)

    viewModel.audioGuideManager.ActiveTripManager(tripId).moveToTheNext(
        audioPlace.itemId,
        false
    )

    viewModel.mutableAudioGuideState.postValue(
        AudioGuideState.PREPARING(
            audioPlace.itemId,
            audioPlace.uri.orEmpty(),
            audioPlace.name,
        )
    )

    postEvent(viewModel.mutableNewAudioEffect, AudioGuideStreamingViewEffect(audioPlace.itemId))

    viewModel.lastAudioPlace = audioPlace
}
