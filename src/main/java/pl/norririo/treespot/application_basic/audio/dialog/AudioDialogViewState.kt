/*
 * Carries everything the audio dialog shows for one place, posted together.
 */
package pl.norririo.treespot.application_basic.audio.dialog

import pl.norririo.treespot.application_basic.audio.model.AudioFile

data class AudioDialogViewState(
    val name: String,
    val categoryId: Int,
    val address: String,
    val audioFile: AudioFile
)
