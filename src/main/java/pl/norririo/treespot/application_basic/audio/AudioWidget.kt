/*
 * Binds an audio player layout to a view model and a media manager, so one item's audio can be
 * played, paused, resumed and sought. start wires three paths. View-state updates show or hide the
 * layout and load a stream URL or an internal file. Seek-bar drags become seek calls. Media-info
 * emissions redraw the play icon, the click action, the progress and the time labels. The duration
 * from the latest emission is kept in totalTime for seeking, and destroy ends playback and the
 * subscription.
 */
package pl.norririo.treespot.application_basic.audio

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import github.com.coneey.rxaudiomanager.mediaListener.MediaState
import github.com.coneey.rxaudiomanager.simpleMediaManager.MediaManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.extensions.LayoutContainer
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.library.mvvm.architecture.liveData.observeSkipNull
import pl.norririo.library.units_library.time.Millisecond
import pl.norririo.library.view_utils_library.hideView
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.library.view_utils_library.showView
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.audio.dialog.AudioDialogViewModel
import pl.norririo.treespot.application_basic.audio.model.AudioFile

class AudioWidget(
    val viewModel: AudioDialogViewModel,
    val lifecycleOwner: LifecycleOwner,
    val mediaManager: MediaManager,
    override val containerView: View
) : LayoutContainer {
    /**
     * Subscription to the media-info stream, kept so destroy can dispose it.
     */
    private var disposable: Disposable? = null
    /**
     * Duration from the latest media-info emission. It stays null until the first one, so a seek
     * before then uses a duration of 0.
     */
    private var totalTime: Millisecond? = null

    private var onPlayingFailure: (() -> Unit)? = null

    fun setOnPlayingFailure(onFailure: () -> Unit) {
        onPlayingFailure = onFailure
    }

    /**
     * The observer is attached before load, so the state that load produces reaches it.
     */
    fun start(itemId: Int) {
        viewModel.viewStateLiveData.observeSkipNull(lifecycleOwner) {
            // A categoryId of -1 hides the widget and loads no audio.
            if (it.categoryId == -1) {
                containerView.hideView()
            } else {
                containerView.showView()
                when (val audioFile = it.audioFile) {
                    is AudioFile.Url -> {
                        mediaManager.loadStreamMusic(
                            audioFile.url
                        )
                    }
                    is AudioFile.File -> {
                        mediaManager.loadInternalFileMusic(
                            audioFile.path
                        )
                    }
                }
            }
        }
        viewModel.load(itemId)

        containerView.findViewById<SeekBar>(R.id.progress_view).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Setting progress in code from the media-info handler also calls this with
                // fromUser false, so only real drags cause a seek.
                if (fromUser) {
                    val duration = totalTime?.value ?: 0L

                    // Progress is read as a percentage of the duration. For example, progress 25
                    // with a 200000 ms duration seeks to 50000.
                    mediaManager.seekTo(((progress.toDouble() / 100) * duration.toDouble()).toInt())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })

        // Emissions are moved to the main thread because the handler changes views.
        disposable = mediaManager.getMediaInfoObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val currentTime = Millisecond(it.currentTimeMilis)
                totalTime = Millisecond(it.duration)
                // Each state sets the icon and tint. Only PREPARING, RUNNING, PAUSED and COMPLETED
                // replace the click action, so EMPTY and STOPPED keep whichever action was set
                // last.
                when (it.state) {
                    MediaState.EMPTY -> {
                        containerView.findViewById<ImageView>(R.id.play_icon).setImageResource(R.drawable.ic_play)
                        containerView.findViewById<ImageView>(R.id.play_icon).backgroundTintList = ColorStateList.valueOf(
                            BaseTreespotApplication.getColor(R.color.audio_bg))
                    }
                    MediaState.PREPARING -> {
                        containerView.findViewById<ImageView>(R.id.play_icon).setImageResource(R.drawable.ic_play)
                        containerView.findViewById<ImageView>(R.id.play_icon).backgroundTintList = ColorStateList.valueOf(
                            BaseTreespotApplication.getColor(R.color.audio_bg))

                        containerView.findViewById<ImageView>(R.id.play_icon).onClick {
                            mediaManager.start()
                            // The item is recorded as visited only when playback starts from
                            // PREPARING, not on a restart after completion.
                            viewModel.addToVisitedPlaces(itemId)
                        }
                    }
                    MediaState.RUNNING -> {
                        containerView.findViewById<ImageView>(R.id.play_icon).setImageResource(R.drawable.ic_pause)
                        containerView.findViewById<ImageView>(R.id.play_icon).backgroundTintList = ColorStateList.valueOf(
                            BaseTreespotApplication.getColor(R.color.colorAccent))

                        containerView.findViewById<ImageView>(R.id.play_icon).onClick {
                            mediaManager.pause()
                        }
                    }
                    MediaState.STOPPED -> {
                        containerView.findViewById<ImageView>(R.id.play_icon).setImageResource(R.drawable.ic_play)
                        containerView.findViewById<ImageView>(R.id.play_icon).backgroundTintList = ColorStateList.valueOf(
                            BaseTreespotApplication.getColor(R.color.audio_bg))
                    }
                    MediaState.PAUSED -> {
                        containerView.findViewById<ImageView>(R.id.play_icon).setImageResource(R.drawable.ic_play)
                        containerView.findViewById<ImageView>(R.id.play_icon).backgroundTintList = ColorStateList.valueOf(
                            BaseTreespotApplication.getColor(R.color.audio_bg))

                        containerView.findViewById<ImageView>(R.id.play_icon).onClick {
                            mediaManager.resume()
                        }
                    }
                    MediaState.ERROR -> {
                        // An error only calls the failure callback; the icon and click action stay
                        // as they were.
                        onPlayingFailure?.invoke()
                    }
                    MediaState.COMPLETED -> {
                        containerView.findViewById<ImageView>(R.id.play_icon).setImageResource(R.drawable.ic_play)
                        containerView.findViewById<ImageView>(R.id.play_icon).backgroundTintList = ColorStateList.valueOf(
                            BaseTreespotApplication.getColor(R.color.audio_bg))

                        containerView.findViewById<ImageView>(R.id.play_icon).onClick {
                            mediaManager.start()
                        }
                    }
                }

                // The result is a percentage. For example, 30000 ms of 120000 ms gives 25.0, so
                // progress becomes 25. With a 0 duration, 0f/0 is NaN, and its toInt is 0.
                val currentProgressValue =
                    currentTime.value.toFloat() / totalTime!!.value * 100.0

                containerView.findViewById<SeekBar>(R.id.progress_view).progress = currentProgressValue.toInt()
                bindCurrentTime(currentTime)
                bindTotalTime(totalTime!!)
            }, {
                // Stream errors are rethrown rather than handled here.
                throw it
            })
    }

    /**
     * Shows minutes and the remaining seconds padded to two digits, so 2 and 5 give "2:05". A zero
     * duration leaves the label's previous text in place.
     */
    private fun bindTotalTime(totalTime: Millisecond) {
        if (totalTime.value != 0L) {
            val time = totalTime.toMinute().value to totalTime.toSecond().value % 60

            containerView.findViewById<TextView>(R.id.total_time).text =
                "${time.first}:${String.format("%02d", time.second)}"
        }
    }

    /**
     * Same format as the total time. A zero position is skipped, so the label is not reset while
     * nothing has played yet.
     */
    private fun bindCurrentTime(currentTime: Millisecond) {
        if (currentTime.value != 0L) {
            val time = currentTime.toMinute().value to currentTime.toSecond().value % 60

            containerView.findViewById<TextView>(R.id.current_time).text =
                "${time.first}:${String.format("%02d", time.second)}"
        }
    }

    /**
     * Stops the media manager and drops the subscription, so no more emissions touch the views.
     */
    fun destroy() {
        mediaManager.finish()
        disposable?.dispose()
    }
}
