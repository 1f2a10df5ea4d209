/*
 * Models audio commands, each fixing the playing flag: Start carries the file to play, Pause
 * clears the flag, Resume sets it.
 */
package pl.norririo.treespot.powiat_namyslowski.intro

import pl.norririo.treespot.application_basic.audio.model.AudioFile

sealed class AudioState(val playing: Boolean) {
    class Start(val audioFile: AudioFile) : AudioState(true)
    object Pause : AudioState(false)
    object Resume : AudioState(true)
}
