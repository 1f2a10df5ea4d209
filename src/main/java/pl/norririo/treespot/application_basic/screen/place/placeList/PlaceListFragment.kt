/*
 * Shows a distance-sorted list of places that have a panorama, with a category header, an AR
 * button and a map button. The list, its query (itemSqlBuilder), adapter and layout manager are
 * handed to AbstractItemListFragment through overrides. When items and a location arrive, the
 * fragment sets up its own map and AR buttons. filterViewModel and viewModel are taken from the
 * host activity's ViewModel store, so fragments in the same activity share them.
 * onViewStateRestored subscribes the header to the picked categories and ties that subscription to
 * compositeDisposable.
 */
package pl.norririo.treespot.application_basic.screen.place.placeList

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import pl.norririo.framework.core.extensions.putTask
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core_database.types.MultimediaType
import pl.norririo.framework.core_treespot_framework.collectionSort.CollectionComparator
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.list.BaseViewHolderManager
import pl.norririo.framework.core_treespot_framework.tasks.GlobalMapTasks
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemListViewModel
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.AbstractItemListFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.ItemAutoNotifyAdapter
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.MapUpdateStrategy
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.extensions.getCategoryId
import pl.norririo.framework.treespot_framework.extensions.putMapUpdateStrategy
import pl.norririo.framework.treespot_framework.extensions.putRawSql
import pl.norririo.framework.treespot_framework.extensions.startWithItemId
import pl.norririo.library.android_utils_library.ParentActivityDelegate
import pl.norririo.library.lists.recyclerView.ScreenModelTag
import pl.norririo.library.lists.recyclerView.normal.MultiViewRecyclerAdapter
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.view_utils_library.hideView
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.library.view_utils_library.showView
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.ar.ArActivity
import pl.norririo.treespot.application_basic.screen.filter.ApplicationFilterViewModel
import pl.norririo.treespot.application_basic.screen.map.GlobalMapActivity
import pl.norririo.treespot.application_basic.screen.place.detail.ItemDetailActivity
import pl.norririo.treespot.application_basic.screen.place.viewModel.ItemListViewModel

/**
 * Open class: subclasses can swap the row layout, the adapter, the map click and the button
 * visibility without touching the list setup.
 */
open class PlaceListFragment : AbstractItemListFragment<SimpleItem>() {


    /**
     * activity!! throws if the fragment is detached, so the first access must happen while it is
     * attached; after that the lazy keeps the instance.
     */
    override val filterViewModel: ApplicationFilterViewModel by lazy { ViewModelProviders.of(activity!!).get(ApplicationFilterViewModel::class.java) }
    /**
     * All three header views send their taps to this listener, which ParentActivityDelegate
     * provides.
     */
    private val categoryClickListener: CategoryClickListener by ParentActivityDelegate()
    override val layoutManager: RecyclerView.LayoutManager by lazy { LinearLayoutManager(context) }
    override val adapter: MultiViewRecyclerAdapter<SimpleItem> by lazy { createListAdapter() }
    override val viewModel: AbstractItemListViewModel<SimpleItem> by lazy { ViewModelProviders.of(activity!!).get(ItemListViewModel::class.java) }
    /**
     * Each read calls view!!, so it only works between view creation and destruction.
     */
    override val listView: RecyclerView get() = view!!.findViewById(R.id.list)

    /**
     * The list query selects simple fields plus city, keeps only items with PANORAMA multimedia
     * and adds a not-equal filter on type.
     */
    override var itemSqlBuilder: ItemSqlBuilder = ItemSqlBuilder().withSimple().withCity()
        .withHasMultimediaType(MultimediaType.PANORAMA)
        .filterByType { FilterOption.NEQ(it, "") }

    override val possibleComparators: List<CollectionComparator<SimpleItem>> get() = SimpleItem.comparators

    /**
     * Subclasses can override this to change the row layout while still binding it with
     * PlaceViewHolder.
     */
    protected open val rowId = R.layout.row_place
    override val layoutId = R.layout.fragment_top_padding_list

    /**
     * Every row is inflated from rowId with attachToRoot false, because RecyclerView attaches the
     * row itself; tapping a row opens ItemDetailActivity with that item's id.
     */
    protected open fun createListAdapter(): MultiViewRecyclerAdapter<SimpleItem> {
        val viewHolderManager =
            BaseViewHolderManager<SimpleItem>(viewHolderCreator = { parent ->
                PlaceViewHolder(
                    itemView = layoutInflater.inflate(
                        rowId,
                        parent,
                        false
                    )
                )
            })

        return ItemAutoNotifyAdapter(viewHolderManager).apply {
            setOnViewClicked { _, _, item -> context.startWithItemId(item.id, ItemDetailActivity::class.java) }
        }
    }


    /**
     * This flag is not saved in the Bundle, so a recreated fragment forces scroll-to-top again on
     * its first load.
     */
    private var firstTime = true

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Each restore pushes the distance comparator as the only sort, replacing any sort picked
        // earlier.
        filterViewModel.pickedCollectionSortSubject.onNext(listOf(SimpleItem.distanceComparator.createCollectionSortOption()))
        view!!.findViewById<ImageView>(R.id.category_icon)
            .onClick {
                categoryClickListener.onCategoryClicked()
            }
        view!!.findViewById<TextView>(R.id.category_name)
            .onClick {
                categoryClickListener.onCategoryClicked()
            }
        view!!.findViewById<TextView>(R.id.change).onClick {
            categoryClickListener.onCategoryClicked()
        }

        // Opens ArActivity; prepareMapButton shows or hides this button depending on whether the
        // list has items.
        view!!.findViewById<ImageButton>(R.id.ar_icon).onClick{
            context.startWithDefaultAnimation(Intent(context,ArActivity::class.java))
        }

        // Header shows "all", the single picked parent category, or the number of picked categories
        filterViewModel.selectedCategoriesEmitter
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { pickedCategory ->
                val pickedParentCategory = pickedCategory.filter { it.parentCheck }
                when {
                    (pickedCategory.size == pickedParentCategory.size) -> {
                        // An empty selection also lands here, since 0 == 0. Example: 3 picked, all
                        // with parentCheck, shows the "all" icon and text.
                        view!!.findViewById<ImageView>(R.id.category_icon).setImageResource(R.drawable.ic_all_category)
                        view!!.findViewById<TextView>(R.id.category_name).text = getString(R.string.all)
                    }
                    (pickedParentCategory.size == 1) -> {
                        // Example: 4 picked, exactly 1 with parentCheck, shows that item's parent
                        // category icon and name.
                        BaseTreespotApplication.imageManager.loadCategoryIcon(
                            pickedParentCategory.first().itemCategory.parentCategory.id,
                            view!!.findViewById(R.id.category_icon)
                        )
                        view!!.findViewById<TextView>(R.id.category_name).text = pickedParentCategory.first().itemCategory.parentCategory.name
                    }
                    (pickedParentCategory.size == 0) -> {
                        // Reached when categories are picked but none has parentCheck, so the
                        // header falls back to "all".
                        view!!.findViewById<ImageView>(R.id.category_icon).setImageResource(R.drawable.ic_all_category)
                        view!!.findViewById<TextView>(R.id.category_name).text = getString(R.string.all)
                    }
                    else -> {
                        view!!.findViewById<ImageView>(R.id.category_icon).setImageResource(R.drawable.ic_all_category)
                        // Example: 5 picked, 2 with parentCheck, gives the plural string for 2
                        // categories.
                        view!!.findViewById<TextView>(R.id.category_name).text =
                            resources.getQuantityString(R.plurals.categories_size, pickedParentCategory.size, pickedParentCategory.size)
                    }
                }
            }.addTo(compositeDisposable)
    }

    /**
     * super runs first; after that, only the first load sets the scroll-to-top tag, and every load
     * refreshes the buttons.
     */
    override fun onItemsAndLocationLoaded(items: List<SimpleItem>, location: Location) {
        super.onItemsAndLocationLoaded(items, location)
        if (firstTime) {
            currentListTag = ScreenModelTag.SCROLL_TO_TOP
            firstTime = false
        }

        prepareMapButton(items)
        // This runs on every load, so the map click listener is set again each time.
        prepareMapClick()

    }

    protected open fun prepareMapClick() {
        // The map view belongs to the activity layout, not this fragment's view, so it is looked
        // up through activity with safe calls.
        activity?.findViewById<View>(R.id.map)?.onClick {
            // With no arguments, the id falls back to 0.
            val presentingCategoryId = arguments?.getCategoryId() ?: 0
            // The map query drops the city and PANORAMA conditions, so the map can show items the
            // list leaves out.
            val itemSqlBuilder = ItemSqlBuilder()
                .withSimple()
                .filterByType { FilterOption.NEQ(it, "") }

            // Both 0 and -1 leave the main category unfiltered. Example: id 7 limits the map to
            // main category 7.
            if (presentingCategoryId != 0 && presentingCategoryId != -1) {
                itemSqlBuilder.filterByMainCategoryId { FilterOption.EQ(it, presentingCategoryId) }
            }

            context.startWithDefaultAnimation(
                Intent(context, GlobalMapActivity::class.java).apply {
                    // The bundle tells GlobalMapActivity, through GlobalMapTasks and
                    // MapUpdateStrategy.POIS, to load POIs from the built SQL, enable the POI
                    // filter and observe SQL segments.
                    putExtras(
                        Bundle()
                            .putTask(GlobalMapTasks.LOAD_POIS_FROM_RAW_SQL)
                            .putTask(GlobalMapTasks.ENABLE_POI_FILTER)
                            .putTask(GlobalMapTasks.OBSERVE_SQL_SEGMENTS)
                            .putRawSql(itemSqlBuilder.buildSql())
                            .putMapUpdateStrategy(MapUpdateStrategy.POIS)
                    )
                }
            )
        }
    }

    protected open fun prepareMapButton(items: List<SimpleItem>) {
        // Both buttons are shown together and hidden together. An empty list hides them; the map
        // view may be absent when activity is null.
        if (items.isNotEmpty()) {
            view!!.findViewById<ImageButton>(R.id.ar_icon).showView()
            activity?.findViewById<View>(R.id.map)?.showView()
        } else {
            activity?.findViewById<View>(R.id.map)?.hideView()
            view!!.findViewById<ImageButton>(R.id.ar_icon).hideView()
        }
    }

    /**
     * Copies the item with both the display and numeric distance replaced and every other field
     * kept.
     */
    override fun copyWithNewDistance(entity: SimpleItem, newDistance: String, newNumberDistance: Long): SimpleItem {
        return entity.copy(distance = newDistance, numberDistance = newNumberDistance)
    }

}
