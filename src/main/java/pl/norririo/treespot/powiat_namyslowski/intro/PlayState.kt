/*
 * Playback progress: INIT before any timing exists, while PLAYING and PAUSE each carry elapsed and
 * total time in Millisecond.
 */
package pl.norririo.treespot.powiat_namyslowski.intro

import pl.norririo.library.units_library.time.Millisecond

sealed class PlayState {
    object INIT : PlayState()
    class PLAYING(val progressTime: Millisecond, val totalTime: Millisecond) : PlayState()
    class PAUSE(val progressTime: Millisecond, val totalTime: Millisecond) : PlayState()
}
