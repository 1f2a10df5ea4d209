/*
 * Chooses the layout and click behaviour for each entry of the audio-guide list. getType reports
 * the entry's ViewType index. createViewHolder maps that index back to a row layout and to the
 * callback the row's action triggers. For the current item the action skips it, for other and
 * visited items it opens them, and for headers it does nothing. Both outward callbacks receive
 * whatever Int the holder passes, which is typed here as an item id.
 */
package pl.norririo.treespot.application_audioguide.list

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import pl.norririo.library.lists.recyclerView.normal.BaseViewHolder
import pl.norririo.library.lists.recyclerView.normal.ViewHolderManager
import pl.norririo.treespot.application_audioguide.R

/**
 * context is only used to obtain a LayoutInflater. onItemSkip and onItemClicked are the only ways
 * rows report actions outward.
 */
class AudioGuideViewHolderManager(private val context: Context,
                                  val onItemSkip: (id: Int) -> Unit,
                                  val onItemClicked: (id: Int) -> Unit)
    : ViewHolderManager<AudioListView>() {
    /**
     * Each row is inflated against parent with attachToRoot false. This gives it the parent's
     * layout params without adding it, since the list attaches it itself.
     */
    override fun createViewHolder(viewType: Int, parent: ViewGroup?): BaseViewHolder<AudioListView> {

        // Types follow the layouts: headers have no-op actions, the current row's action skips, and
        // other and visited rows open the item. Unknown types fall back to a plain row.
        return when (viewType) {
            ViewType.CurrentHeader.index -> {
                AudioGuideViewHolder(LayoutInflater.from(context).inflate(R.layout.row_current_header, parent, false),
                        {})
            }
            ViewType.Current.index -> {
                AudioGuideViewHolder(LayoutInflater.from(context).inflate(R.layout.row_current_audioguide, parent,
                        false)) { onItemSkip(it) }
            }
            ViewType.OtherHeader.index -> {
                AudioGuideViewHolder(LayoutInflater.from(context).inflate(R.layout.row_other_header, parent, false), {})
            }

            ViewType.Other.index -> {
                AudioGuideViewHolder(LayoutInflater.from(context).inflate(R.layout.row_audioguide, parent, false)) {
                    onItemClicked(it)
                }
            }
            ViewType.VisitedHeader.index -> {
                AudioGuideViewHolder(LayoutInflater.from(context).inflate(R.layout.row_visited_header, parent, false),
                        {})
            }
            ViewType.Visited.index -> {
                AudioGuideViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.row_visited_audioguide, parent, false)) {
                    onItemClicked(it)
                }
            }
            else -> {
                AudioGuideViewHolder(LayoutInflater.from(context).inflate(R.layout.row_audioguide, parent, false)) {
                    onItemClicked(it)
                }
            }
        }

    }

    /**
     * The returned index is what createViewHolder later receives as viewType. Each ViewType
     * therefore needs a distinct index for the mapping to pick the right layout.
     */
    override fun getType(item: AudioListView, position: Int): Int {
        return item.viewType.index
    }


}
