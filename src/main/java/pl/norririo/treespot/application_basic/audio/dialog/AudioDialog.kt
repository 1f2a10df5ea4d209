/*
 * Shows a dialog that plays a place's audio guide. The item id from the arguments drives a load in
 * the shared view model, whose view state fills the header and hands the audio source to the
 * service media manager. The manager's media info stream then sets the play button's icon, tint
 * and click action, the seek bar and the time labels. User drags on the seek bar seek back into
 * the same manager, using the last known duration kept in a field. Subscriptions sit in one
 * composite, which onDestroy clears after finishing the manager.
 */
package pl.norririo.treespot.application_basic.audio.dialog

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import github.com.coneey.rxaudiomanager.MediaManagerFactory
import github.com.coneey.rxaudiomanager.mediaListener.MediaState
import github.com.coneey.rxaudiomanager.serviceMediaManager.ServiceMediaManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.extensions.getItemId
import pl.norririo.framework.core_treespot_framework.extensions.putItemId
import pl.norririo.framework.treespot_framework.extensions.startWithItemId
import pl.norririo.library.mvvm.architecture.liveData.observeSkipNull
import pl.norririo.library.units_library.time.Millisecond
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.audio.model.AudioFile
import pl.norririo.treespot.application_basic.screen.place.detail.ItemDetailActivity

class AudioDialog : DialogFragment() {

    /**
     * Holds the media info subscription so onDestroy can drop it.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Obtained through Koin's shared view model, so it is scoped to the host activity rather than
     * to this dialog.
     */
    internal val viewModel: AudioDialogViewModel by lazy {
        getSharedViewModel<AudioDialogViewModel>()
    }

    /**
     * Built on first access, which needs the dialog attached to a context. The same instance is
     * loaded, started, paused, resumed, sought and finished below.
     */
    internal val mediaManager: ServiceMediaManager by lazy { MediaManagerFactory.getServiceMediaManager(requireContext()) }

    /** The track's length from the last media update, to turn the seek bar's percent into a position. */
    private var duration = 0L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.dialog_audio, container, false)

    /**
     * Wiring happens here, after the view exists, so every requireView call below finds the
     * inflated layout. A missing argument falls back to item id 0.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        val itemId = arguments?.getItemId() ?: 0

        // Nulls are skipped. Each view state rebinds the header, points the detail button at this
        // item and loads the audio: a Url as a stream, a File from its path.
        viewModel.viewStateLiveData.observeSkipNull(viewLifecycleOwner) { viewState ->
            BaseTreespotApplication.imageManager.loadCategoryIcon(viewState.categoryId, requireView().findViewById<ImageView>(R.id.category_icon))

            requireView().findViewById<TextView>(R.id.title).text = viewState.name

            requireView().findViewById<TextView>(R.id.item_address).text = viewState.address

            requireView().findViewById<ImageView>(R.id.action_button)
                    .onClick { context?.startWithItemId(itemId, ItemDetailActivity::class.java) }

            when (viewState.audioFile) {
                is AudioFile.Url -> mediaManager.loadStreamMusic(url = viewState.audioFile.url)
                is AudioFile.File -> mediaManager.loadInternalFileMusic(path = viewState.audioFile.path)
            }
        }

        viewModel.load(itemId = itemId)

        // Skip closes the dialog and still marks the place visited, without playing anything.
        requireView().findViewById<TextView>(R.id.skip).onClick {
            closeDialog()
            viewModel.addToVisitedPlaces(itemId = itemId)
        }

        requireView().findViewById<ImageView>(R.id.close_button).onClick { closeDialog() }

        // Updates are moved to the main thread because every branch below touches views.
        mediaManager.mediaInfoObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { mediaInfo ->
                            val currentTime = Millisecond(mediaInfo.currentTimeMilis)
                            val totalTime = Millisecond(mediaInfo.duration)
                            // Saved for the seek listener, which gets no media info of its own.
                            duration = mediaInfo.duration
                            // Each state sets the play icon's image and tint. Where a click is
                            // set, it replaces the previous one. EMPTY, STOPPED and ERROR leave
                            // the last handler in place.
                            when (mediaInfo.state) {
                                MediaState.COMPLETED -> {
                                    requireView().findViewById<ImageView>(R.id.play_icon)
                                            .setImageResource(R.drawable.ic_play)
                                    requireView().findViewById<ImageView>(R.id.play_icon).backgroundTintList =
                                            ColorStateList.valueOf(BaseTreespotApplication.getColor(R.color.audio_bg))
                                    requireView().findViewById<ImageView>(R.id.play_icon)
                                            .onClick { mediaManager.start() }
                                }

                                MediaState.EMPTY -> {
                                    requireView().findViewById<ImageView>(R.id.play_icon)
                                            .setImageResource(R.drawable.ic_play)
                                    requireView().findViewById<ImageView>(R.id.play_icon).backgroundTintList =
                                            ColorStateList.valueOf(BaseTreespotApplication.getColor(R.color.audio_bg))
                                }

                                // Only a start from the preparing state also records the visit.
                                // Resuming from PAUSED or restarting after COMPLETED does not.
                                MediaState.PREPARING -> {
                                    requireView().findViewById<ImageView>(R.id.play_icon)
                                            .setImageResource(R.drawable.ic_play)
                                    requireView().findViewById<ImageView>(R.id.play_icon).backgroundTintList =
                                            ColorStateList.valueOf(BaseTreespotApplication.getColor(R.color.audio_bg))
                                    requireView().findViewById<ImageView>(R.id.play_icon).onClick {
                                        mediaManager.start()
                                        viewModel.addToVisitedPlaces(itemId = itemId)
                                    }
                                }

                                MediaState.RUNNING -> {
                                    requireView().findViewById<ImageView>(R.id.play_icon)
                                            .setImageResource(R.drawable.ic_pause)
                                    requireView().findViewById<ImageView>(R.id.play_icon).backgroundTintList =
                                            ColorStateList.valueOf(BaseTreespotApplication.getColor(R.color.colorAccent))
                                    requireView().findViewById<ImageView>(R.id.play_icon).onClick { mediaManager.pause() }
                                }

                                MediaState.PAUSED -> {
                                    requireView().findViewById<ImageView>(R.id.play_icon)
                                            .setImageResource(R.drawable.ic_play)
                                    requireView().findViewById<ImageView>(R.id.play_icon).backgroundTintList =
                                            ColorStateList.valueOf(BaseTreespotApplication.getColor(R.color.audio_bg))
                                    requireView().findViewById<ImageView>(R.id.play_icon)
                                            .onClick { mediaManager.resume() }
                                }

                                MediaState.STOPPED -> {
                                    requireView().findViewById<ImageView>(R.id.play_icon)
                                            .setImageResource(R.drawable.ic_play)
                                    requireView().findViewById<ImageView>(R.id.play_icon).backgroundTintList =
                                            ColorStateList.valueOf(BaseTreespotApplication.getColor(R.color.audio_bg))
                                }

                                MediaState.ERROR -> {
                                }
                            }

                            // Progress is a percent of the track: 30000 of 120000 ms gives 25.
                            // With both times at 0, the float division yields NaN, which toInt
                            // turns into 0.
                            requireView().findViewById<SeekBar>(R.id.progress_view).progress =
                                    ((currentTime.value.toFloat() / totalTime.value) * 100.0).toInt()

                            bindCurrentTime(currentTime)
                            bindTotalTime(totalTime)
                        },
                        { throw it }
                ).addTo(compositeDisposable)

        // The fromUser check ignores the progress set above from media updates, so only drags
        // seek. Example: progress 50 on a 180000 ms track seeks to 90000.
        requireView().findViewById<SeekBar>(R.id.progress_view).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) mediaManager.seekTo(position = (progress / 100.0 * duration).toInt())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
    }

    /**
     * A zero total leaves the label as it was. Seconds are the remainder after whole minutes and
     * are zero padded: 125 seconds gives 5, shown as 05 after the minute value.
     */
    internal fun bindTotalTime(totalTime: Millisecond) {
        if (totalTime.value != 0L) {
            val totalTimeMinute = totalTime.toMinute().value
            val totalTimeSecond = (totalTime.toSecond().value % 60L)
            requireView().findViewById<TextView>(R.id.total_time).text = totalTimeMinute.toString() +
                    ":" + String.format("%02d", totalTimeSecond)
        }
    }

    /**
     * Uses the same format and zero rule as bindTotalTime, so at position 0 the label keeps its
     * previous text.
     */
    internal fun bindCurrentTime(currentTime: Millisecond) {
        if (currentTime.value != 0L) {
            val currentTimeMinute = currentTime.toMinute().value
            val currentTimeSecond = (currentTime.toSecond().value % 60L)
            requireView().findViewById<TextView>(R.id.current_time).text = currentTimeMinute.toString() +
                    ":" + String.format("%02d", currentTimeSecond)
        }
    }

    private fun closeDialog() {
        dismiss()
    }

    /**
     * Ends playback through the manager, then drops the media info subscription so no further
     * updates reach this dialog.
     */
    override fun onDestroy() {
        super.onDestroy()
        mediaManager.finish()
        compositeDisposable.clear()
    }

    companion object {

        /**
         * The item id goes into the arguments bundle, where onViewStateRestored reads it back.
         * This keeps it available if the framework recreates the dialog.
         */
        fun newInstance(itemId: Int): AudioDialog {
            val dialog = AudioDialog()
            dialog.arguments = Bundle().apply { putItemId(itemId) }
            return dialog
        }
    }
}
