// Stand-in for github.com.coneey.rxaudiomanager, which no registry serves: a small replacement, written from
// its callers, that plays through android.media.MediaPlayer.
package github.com.coneey.rxaudiomanager.simpleMediaManager

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import github.com.coneey.rxaudiomanager.mediaListener.MediaInfo
import github.com.coneey.rxaudiomanager.mediaListener.MediaState
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.io.File

/**
 * One MediaPlayer. Each change of state, and every half second while playing, goes out as a
 * [MediaInfo]. A relative internal path is taken inside the context's files folder.
 */
open class SimpleMediaManager(private val context: Context? = null) : MediaManager {
    private val infoSubject = BehaviorSubject.createDefault(MediaInfo(MediaState.EMPTY, 0, 0))
    private val handler = Handler(Looper.getMainLooper())
    private val ticker = object : Runnable {
        override fun run() {
            publish(MediaState.RUNNING)
            handler.postDelayed(this, 500)
        }
    }
    private var player: MediaPlayer? = null
    private var state = MediaState.EMPTY
    private var startWhenPrepared = false
    private var prepared = false

    @get:JvmName("mediaInfoObservable")
    val mediaInfoObservable: Observable<MediaInfo> = infoSubject.hide()

    override fun getMediaInfoObservable() = mediaInfoObservable

    override fun loadStreamMusic(url: String) = load { it.setDataSource(url) }

    override fun loadInternalFileMusic(path: String) = load {
        val file = File(path)
        it.setDataSource(if (file.isAbsolute || context == null) path else File(context.filesDir, path).path)
    }

    override fun loadResourceMusic(resId: Int) = load { player ->
        requireNotNull(context) { "a resource needs a context" }.resources.openRawResourceFd(resId).use {
            player.setDataSource(it.fileDescriptor, it.startOffset, it.length)
        }
    }

    private fun load(setSource: (MediaPlayer) -> Unit) {
        handler.removeCallbacks(ticker)
        startWhenPrepared = false
        prepared = false
        val player = player ?: MediaPlayer().also { player = it }
        player.reset()
        player.setOnPreparedListener {
            prepared = true
            publish(MediaState.PREPARING)
            if (startWhenPrepared) start()
        }
        player.setOnCompletionListener {
            handler.removeCallbacks(ticker)
            publish(MediaState.COMPLETED)
        }
        player.setOnErrorListener { _, _, _ ->
            prepared = false
            handler.removeCallbacks(ticker)
            publish(MediaState.ERROR)
            true
        }
        try {
            setSource(player)
            publish(MediaState.PREPARING)
            player.prepareAsync()
        } catch (e: Exception) {
            publish(MediaState.ERROR)
        }
    }

    override fun start() {
        if (!prepared) {
            startWhenPrepared = state == MediaState.PREPARING
            return
        }
        player?.start()
        handler.removeCallbacks(ticker)
        ticker.run()
    }

    override fun pause() {
        if (state != MediaState.RUNNING) return
        player?.pause()
        handler.removeCallbacks(ticker)
        publish(MediaState.PAUSED)
    }

    override fun resume() {
        if (state == MediaState.PAUSED) start()
    }

    override fun stop() {
        startWhenPrepared = false
        handler.removeCallbacks(ticker)
        if (state == MediaState.EMPTY || state == MediaState.ERROR) return
        player?.reset()
        prepared = false
        publish(MediaState.STOPPED)
    }

    override fun seekTo(position: Int) {
        if (!prepared) return
        player?.seekTo(position)
        publish(state)
    }

    override fun finish() {
        handler.removeCallbacks(ticker)
        player?.release()
        player = null
        prepared = false
        state = MediaState.EMPTY
    }

    private fun publish(newState: MediaState) {
        state = newState
        val player = player
        val live = player != null && newState != MediaState.STOPPED && newState != MediaState.ERROR
        val position = if (live) runCatching { player!!.currentPosition.toLong() }.getOrDefault(0) else 0
        val duration = if (live) runCatching { player!!.duration.toLong().coerceAtLeast(0) }.getOrDefault(0) else 0
        infoSubject.onNext(MediaInfo(newState, if (newState == MediaState.COMPLETED) duration else position, duration))
    }
}
