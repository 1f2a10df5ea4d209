package pl.norririo.library.audio_manager_library.model

/** A place of an audio trip: its item, its name and where its recording is. */
data class AudioPlace(
    val itemId: Int,
    val name: String,
    val uri: String?,
    val latitude: Double?,
    val longitude: Double?,
    val resourceId: Int
)
