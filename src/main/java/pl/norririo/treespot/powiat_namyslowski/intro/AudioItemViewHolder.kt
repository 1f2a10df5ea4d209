/*
 * Binds one AudioItem row: its name, two click targets, a seek bar and a player section that
 * changes with PlayState. A full bind sets the text and listeners and then applies the state. A
 * payload bind only reapplies the newest PlayState sent by the adapter. Clicks pass the item id,
 * and user seeks pass the raw progress, to callbacks supplied by the owner.
 */
package pl.norririo.treespot.powiat_namyslowski.intro

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.library.lists.recyclerView.normal.BaseViewHolder
import pl.norririo.library.units_library.time.Millisecond
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.powiat_namyslowski.R

class AudioItemViewHolder(private val context: Context,
                          itemView: View,
                          private val audioClick: (Int) -> Unit,
                          private val startItemClick: (Int) -> Unit,
                          private val onProgressChanged: (Int) -> Unit) : BaseViewHolder<AudioItem>(itemView) {

    override fun bind(position: Int, entity: AudioItem) {
        itemView.findViewById<TextView>(R.id.item_name).text = entity.name
        // Listeners are set again on each bind, so a recycled view reports the id of the item it
        // now shows.
        itemView.findViewById<ImageView>(R.id.play_icon).onClick { audioClick(entity.itemId) }
        itemView.findViewById<ImageView>(R.id.audio_guide_arrow).onClick { startItemClick(entity.itemId) }

        // The seek bar may be absent from the layout, hence the safe call. bindPlayState writes
        // its progress as a percentage of the total time.
        itemView.findViewById<SeekBar>(R.id.progress_view)?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar?,
                                           progress: Int, fromUser: Boolean) {
                // Only user drags are forwarded, so progress set by bindPlayState does not echo
                // back through the callback.
                if (fromUser) {
                    // This calls the constructor callback rather than this listener method,
                    // because the argument count differs.
                    onProgressChanged(progress)
                }
            }

            override fun onStartTrackingTouch(seek: SeekBar?) {}
            override fun onStopTrackingTouch(seek: SeekBar?) {}
        })

        bindPlayState(entity.playState)

    }

    override fun bindWithPayload(position: Int, t: AudioItem, payloads: List<Any>) {
        // Only the newest payload is applied. It must be a PlayState, as produced by the adapter's
        // payloadCreator.
        bindPlayState(payloads.last() as PlayState)
    }

    /**
     * INIT restores the play icon, the plain tint and the row_audio_item constraints. PLAYING
     * switches to the pause icon, the accent tint and the row_audio_item_alt constraints. PAUSE
     * changes only the icon and tint, keeping whichever constraints are already applied.
     */
    private fun bindPlayState(playState: PlayState) {
        if (playState == PlayState.INIT) {
            itemView.findViewById<ImageView>(R.id.play_icon).setImageResource(R.drawable.ic_play)
            itemView.findViewById<ImageView>(R.id.play_icon).backgroundTintList = ColorStateList.valueOf(BaseTreespotApplication.getColor(R.color.audio_bg))
            // Cloning constraints from a layout and applying them to root_view rearranges the
            // existing row without inflating a new view.
            ConstraintSet().apply {
                clone(context, R.layout.row_audio_item)
                applyTo(itemView.findViewById<ConstraintLayout>(R.id.root_view))
            }
        } else if (playState is PlayState.PLAYING) {
            itemView.findViewById<ImageView>(R.id.play_icon).setImageResource(R.drawable.ic_pause)
            itemView.findViewById<ImageView>(R.id.play_icon).backgroundTintList = ColorStateList.valueOf(BaseTreespotApplication.getColor(R.color.colorAccent))
            ConstraintSet().apply {
                clone(context, R.layout.row_audio_item_alt)
                applyTo(itemView.findViewById<ConstraintLayout>(R.id.root_view))
            }
            // The division is done in floating point. For example, 30000 ms of 120000 ms gives
            // 0.25 × 100 = 25.0, which is shown as 25.
            val progress = (playState.progressTime.value.toFloat() / playState.totalTime.value) * 100.0
            itemView.findViewById<SeekBar>(R.id.progress_view)?.progress = progress.toInt()
            bindTotalTime(playState.totalTime)
            bindCurrentTime(playState.progressTime)
        } else if (playState is PlayState.PAUSE) {
            itemView.findViewById<ImageView>(R.id.play_icon).setImageResource(R.drawable.ic_play)
            itemView.findViewById<ImageView>(R.id.play_icon).backgroundTintList = ColorStateList.valueOf(BaseTreespotApplication.getColor(R.color.audio_bg))
            val progress = (playState.progressTime.value.toFloat() / playState.totalTime.value) * 100.0
            itemView.findViewById<SeekBar>(R.id.progress_view)?.progress = progress.toInt()
            bindTotalTime(playState.totalTime)
            bindCurrentTime(playState.progressTime)
        }
    }

    private fun bindTotalTime(totalTime: Millisecond) {
        // A zero value leaves the label's earlier text in place. If toSecond gives 125, the
        // seconds become 125 % 60 = 5 and are padded to 05 after the minute value.
        if (totalTime.value != 0L) {
            val minute = totalTime.toMinute().value
            val second = totalTime.toSecond().value % 60
            itemView.findViewById<TextView>(R.id.total_time).text = String.format("%02d", second).let { "$minute:$it" }
        }
    }

    /**
     * Works the same way as bindTotalTime but writes the current_time label, so at 0 ms that label
     * also keeps its earlier text.
     */
    private fun bindCurrentTime(currentTime: Millisecond) {
        if (currentTime.value != 0L) {
            val minute = currentTime.toMinute().value
            val second = currentTime.toSecond().value % 60
            itemView.findViewById<TextView>(R.id.current_time).text = String.format("%02d", second).let { "$minute:$it" }
        }
    }

}
