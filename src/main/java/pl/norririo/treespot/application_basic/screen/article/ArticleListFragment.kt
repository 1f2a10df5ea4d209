/*
 * Shows a vertical list of article items, leaving out those in the ABOUT_REGION main category and
 * ordering the rest by weight, highest first. The fragment gives its base list fragment a lazily
 * built layout manager, adapter and view model, plus the item query in itemSqlBuilder. The adapter
 * inflates row_article for each row and binds it with ArticleViewHolder. Tapping a row starts
 * ArticleDetailActivity for that item's id.
 */
package pl.norririo.treespot.application_basic.screen.article

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.ViewGroup
import pl.norririo.framework.core_treespot_framework.collectionSort.CollectionComparator
import pl.norririo.framework.core_treespot_framework.list.BaseViewHolderManager
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_database.types.ItemType
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemListViewModel
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.AbstractItemListFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.ItemAutoNotifyAdapter
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.extensions.startWithItemId
import pl.norririo.library.lists.recyclerView.normal.MultiViewRecyclerAdapter
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sorter.SortOption
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.article.detail.ArticleDetailActivity
import pl.norririo.treespot.application_core.AppConstants

class ArticleListFragment : AbstractItemListFragment<SimpleItem>() {

    override val observeLocation: Boolean = false

    /**
     * Built lazily because the fragment's context is null until it is attached, so the first
     * access must come after attach.
     */
    override val layoutManager: RecyclerView.LayoutManager by lazy {
        LinearLayoutManager(context)
    }

    override val adapter: MultiViewRecyclerAdapter<SimpleItem> by lazy {
        createListAdapter()
    }

    override val viewModel: AbstractItemListViewModel<SimpleItem> by lazy {
        // Scoped to the host activity, so fragments of the same activity share it and it survives
        // fragment recreation; activity!! throws if this is first read while the fragment is
        // detached.
        ViewModelProviders.of(activity!!).get(ArticleListViewModel::class.java)
    }

    val rowId: Int = R.layout.row_article
    override val layoutId: Int = R.layout.fragment_list
    /**
     * The query loads the simple fields, add date and weight, keeps only ARTICLE items outside
     * ABOUT_REGION, and sorts by weight descending; it is a var so the base class or callers can
     * swap it.
     */
    override var itemSqlBuilder: ItemSqlBuilder = ItemSqlBuilder().withSimple().withDateAdd().withWeight()
            .filterByMainCategoryId { FilterOption.NEQ(it, AppConstants.ABOUT_REGION) }
            .filterByType { FilterOption.EQ(it, ItemType.ARTICLE) }
            .sortByWeight { SortOption.DESC(it) }
    override val possibleComparators: List<CollectionComparator<SimpleItem>>
        get() = SimpleItem.comparators
    /**
     * view!! throws if this is read before the view is created or after it is destroyed.
     */
    override val listView: RecyclerView get() = view!!.findViewById(R.id.list)

    private fun createListAdapter(): MultiViewRecyclerAdapter<SimpleItem> =
            ItemAutoNotifyAdapter<SimpleItem>(BaseViewHolderManager { group: ViewGroup? ->
                val view = layoutInflater.inflate(rowId, group, false)
                ArticleViewHolder(view)
            }).apply {
                // Only the clicked item is used; the view and position arguments are ignored.
                setOnViewClicked { _, _, simpleItem ->
                    context.startWithItemId(simpleItem.id, ArticleDetailActivity::class.java)
                }
            }

    /**
     * Replaces both the display text and the numeric distance and keeps every other field of the
     * item.
     */
    override fun copyWithNewDistance(entity: SimpleItem, newDistance: String, newNumberDistance: Long): SimpleItem =
            entity.copy(distance = newDistance, numberDistance = newNumberDistance)
}
