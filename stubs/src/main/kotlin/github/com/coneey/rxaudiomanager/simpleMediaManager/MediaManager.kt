// Stand-in for github.com.coneey.rxaudiomanager, which no registry serves: a small replacement, written from
// its callers, that plays through android.media.MediaPlayer.
package github.com.coneey.rxaudiomanager.simpleMediaManager

import github.com.coneey.rxaudiomanager.mediaListener.MediaInfo
import io.reactivex.Observable

interface MediaManager {
    fun loadStreamMusic(url: String)

    fun loadInternalFileMusic(path: String)

    fun loadResourceMusic(resId: Int)

    /** Plays the loaded track from its start; asked while it is still loading, it plays once ready. */
    fun start()

    fun pause()

    fun resume()

    fun stop()

    fun seekTo(position: Int)

    /** Frees the player. */
    fun finish()

    fun getMediaInfoObservable(): Observable<MediaInfo>
}
