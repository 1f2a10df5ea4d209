/*
 * Feeds AudioItem rows to a recycler adapter that updates itself when its list changes.
 * compareContent decides whether two versions of a row show the same content. payloadCreator hands
 * a changed row its new PlayState, which AudioItemViewHolder.bindWithPayload uses to redraw only
 * the player part.
 */
package pl.norririo.treespot.powiat_namyslowski.intro

import pl.norririo.library.lists.recyclerView.normal.AutoNotifyRecyclerAdapter
import pl.norririo.library.lists.recyclerView.normal.ViewHolderManager

class AudioItemAutoNotifyAdapter(viewHolderManager: ViewHolderManager<AudioItem>) : AutoNotifyRecyclerAdapter<AudioItem>(viewHolderManager, false) {
    /**
     * A row counts as unchanged only when distance and play state are equal and, for PLAYING or
     * PAUSE, progress and total times also match. For any other state, both time pairs are null
     * and so compare equal.
     */
    override val compareContent: (oldItem: AudioItem, newItem: AudioItem) -> Boolean =
            { oldItem, newItem ->

                val oldProgressTime = when (oldItem.playState) {
                    is PlayState.PLAYING -> oldItem.playState.progressTime
                    is PlayState.PAUSE -> oldItem.playState.progressTime
                    else -> null
                }
                val oldTotalTime = when {
                    oldItem.playState is PlayState.PLAYING -> oldItem.playState.totalTime
                    oldItem.playState is PlayState.PAUSE -> oldItem.playState.totalTime
                    else        -> null
                }
                val newProgressTime = when {
                    newItem.playState is PlayState.PLAYING -> newItem.playState.progressTime
                    newItem.playState is PlayState.PAUSE -> newItem.playState.progressTime
                    else        -> null
                }
                val newTotalTime = when {
                    newItem.playState is PlayState.PLAYING -> newItem.playState.totalTime
                    newItem.playState is PlayState.PAUSE -> newItem.playState.totalTime
                    else        -> null
                }

                oldItem.distanceFromUser == newItem.distanceFromUser &&
                        oldItem.playState == newItem.playState &&
                        oldProgressTime == newProgressTime &&
                        oldTotalTime == newTotalTime
            }

    /**
     * The payload is always the new play state. AudioItemViewHolder.bindWithPayload casts the
     * newest payload back to PlayState, so both must change together.
     */
    override val payloadCreator: (oldItem: AudioItem, newItem: AudioItem) -> Any =
            { _, newItem ->  newItem.playState
            }
}
