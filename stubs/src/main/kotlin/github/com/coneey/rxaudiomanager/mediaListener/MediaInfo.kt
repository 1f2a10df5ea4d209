// Stand-in for github.com.coneey.rxaudiomanager, which no registry serves: a small replacement, written from
// its callers, that plays through android.media.MediaPlayer.
package github.com.coneey.rxaudiomanager.mediaListener

enum class MediaState { EMPTY, PREPARING, RUNNING, STOPPED, PAUSED, ERROR, COMPLETED }

/** The player's state with its position and the track's length, both in milliseconds. */
data class MediaInfo(val state: MediaState, val currentTimeMilis: Long, val duration: Long)
