package pl.norririo.library.audio_manager_library.manager

import pl.norririo.library.audio_manager_library.database.AudioTripRepository
import pl.norririo.library.audio_manager_library.database.VisitedPlacesRepository

/** The audio guide's data: the places of its trips and the places visited. */
class AudioguideManager(
    val audioTripRepository: AudioTripRepository,
    val visitedPlacesRepository: VisitedPlacesRepository
)
