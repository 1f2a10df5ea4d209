/*
 * Lists place items that have panorama multimedia and opens a detail screen when a row is tapped.
 * The query builder keeps only place-type items with panorama media. The adapter inflates every
 * row from one layout into a panorama view holder. A click passes the tapped item's id in a bundle
 * to the detail activity.
 */
package pl.norririo.treespot.application_basic.screen.panorama.list

import android.os.Bundle
import android.content.Intent

import androidx.lifecycle.ViewModelProviders

import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core_database.types.MultimediaType
import pl.norririo.framework.core_treespot_framework.extensions.putItemId
import pl.norririo.framework.core_treespot_framework.list.BaseViewHolderManager
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_database.types.ItemType
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.ItemAutoNotifyAdapter
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.library.lists.recyclerView.normal.MultiViewRecyclerAdapter
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.panorama.detail.PanoramaDetailActivity
import pl.norririo.treespot.application_basic.screen.place.placeList.BasePlaceListFragment

class PanoramaListFragment : BasePlaceListFragment() {

    private val rowId = R.layout.row_panorama

    override val viewModel: PanoramaListViewModel by lazy {
        // Taken from the host activity's store, so the fragment and PanoramaListActivity share one
        // view model. The activity!! call throws if it is reached while the fragment is detached.
        ViewModelProviders.of(activity!!).get(PanoramaListViewModel::class.java)
    }


    /**
     * Both filters use equality: the multimedia type must equal PANORAMA and the item type must
     * equal PLACE, so other media or item types never reach the list.
     */
    override var itemSqlBuilder: ItemSqlBuilder = ItemSqlBuilder()
        .withSimple()
        .withHasMultimediaType(MultimediaType.PANORAMA)
        .filterByMultimediaType {
            FilterOption.EQ(it, MultimediaType.PANORAMA)
        }
        .filterByType {
            FilterOption.EQ(it, ItemType.PLACE)
        }

    override fun createListAdapter(): MultiViewRecyclerAdapter<SimpleItem> {
        // Each new row inflates row_panorama without attaching it to the parent, which is left to
        // the recycler.
        val manager = BaseViewHolderManager { parent ->
            val itemView = layoutInflater.inflate(rowId, parent, false)
            PanoramaViewHolder(itemView)
        }
        return ItemAutoNotifyAdapter(manager).apply {
            setOnViewClicked { _, _, simpleItem ->
                val bundle = Bundle()
                // Only the tapped item's id travels to the detail screen, inside the intent
                // extras.
                bundle.putItemId(simpleItem.id)
                val intent = Intent(context, PanoramaDetailActivity::class.java)
                intent.putExtras(bundle)
                context.startWithDefaultAnimation(intent)
            }
        }
    }


}
