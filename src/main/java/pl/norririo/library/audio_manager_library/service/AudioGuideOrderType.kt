package pl.norririo.library.audio_manager_library.service

/** Which unvisited place of a trip is the current one: the nearest, or the first in the trip's order. */
enum class AudioGuideOrderType { NEAREST, TRIP_ORDER }
