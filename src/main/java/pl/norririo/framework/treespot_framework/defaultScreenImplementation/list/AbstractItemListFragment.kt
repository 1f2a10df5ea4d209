package pl.norririo.framework.treespot_framework.defaultScreenImplementation.list

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core_treespot_framework.collectionSort.CollectionComparator
import pl.norririo.framework.core_treespot_framework.collectionSort.CollectionSortOption
import pl.norririo.framework.core_treespot_framework.sortAndFilter.Filterable
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemListViewModel
import pl.norririo.framework.treespot_framework.baseViewModel.TreespotFilterViewModel
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.library.lists.recyclerView.ScreenModelTag
import pl.norririo.library.lists.recyclerView.normal.MultiViewRecyclerAdapter
import pl.norririo.library.location_provider_library.location.LocationState
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

/** Any item list, whatever its items. */
typealias AbstractSimpleItemListFragment = AbstractItemListFragment<*>

/**
 * A list of items from the database: loads itemSqlBuilder's items once its view exists (unless
 * items were put in prepared), gives each its distance from the user while the location is
 * observed, and sorts them by the comparator picked in the filter view model.
 */
abstract class AbstractItemListFragment<T : AbstractSimpleItem> : AbstractPostFragment(), Filterable {

    open val layoutId: Int = R.layout.fragment_list
    abstract val layoutManager: RecyclerView.LayoutManager
    abstract val viewModel: AbstractItemListViewModel<T>
    abstract var itemSqlBuilder: ItemSqlBuilder
    abstract val adapter: MultiViewRecyclerAdapter<T>
    abstract val listView: RecyclerView
    abstract val possibleComparators: List<CollectionComparator<T>>
    open val filterViewModel: TreespotFilterViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(TreespotFilterViewModel::class.java)
    }
    open val observeLocation: Boolean = true
    open val enablePlanner: Boolean = false
    /** Shown instead of the list when it is empty; 0 for none. */
    open val emptyLayoutId: Int = 0

    /** Travels with the next list shown, then goes back to EMPTY_TAG. */
    var currentListTag = ScreenModelTag.EMPTY_TAG

    private val shownItems = BehaviorSubject.create<List<T>>()
    private val preparedItems = BehaviorSubject.create<List<T>>()
    private var emptyView: View? = null

    abstract fun copyWithNewDistance(entity: T, newDistance: String, newNumberDistance: Long): T

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        listView.layoutManager = layoutManager
        listView.adapter = adapter
        adapter.populateList(
            shownItems.observeOn(AndroidSchedulers.mainThread())
                .map { items -> (items.toMutableList() to currentListTag).also { currentListTag = ScreenModelTag.EMPTY_TAG } }
                .toFlowable(BackpressureStrategy.LATEST),
            listView
        )
        // Runs what others handed on for the view (prepared items, orientation) before loading
        super.onViewCreated(view, savedInstanceState)
        if (emptyLayoutId != 0) {
            emptyView = layoutInflater.inflate(emptyLayoutId, view as ViewGroup, false).also { view.addView(it) }
            shownItems.observeOn(AndroidSchedulers.mainThread()).subscribe { items ->
                emptyView?.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            }.addTo(compositeDisposable)
        }
        // Loaded items are shown until items are put in their place
        val items: Observable<List<T>> = if (preparedItems.hasValue()) preparedItems
            else viewModel.filteredListEmitter.filter { it is ListScreenModel.Loaded }
                .map { (it as ListScreenModel.Loaded<T>).data }
                .also { viewModel.loadItems(itemSqlBuilder) }
                .takeUntil(preparedItems).concatWith(preparedItems)
        // The activity's filter panel closes once the list's processing ends
        viewModel.processingState.observeOn(AndroidSchedulers.mainThread())
            .subscribe { filterViewModel.processingStateRelay.pushToRelay(it) }.addTo(compositeDisposable)
        val located = if (observeLocation) {
            Observable.combineLatest(items, observeUserLocation().startWith(LocationState.NoLocation)) { list, state -> list to state }
        } else items.map { it to LocationState.NoLocation }
        Observable.combineLatest(located, filterViewModel.pickedCollectionSortSubject.startWith(listOf(emptyList<CollectionSortOption>()))) { pair, sort -> pair to sort }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { (pair, sort) ->
                val (list, state) = pair
                val comparator = sort.firstNotNullOfOrNull { option -> possibleComparators.find { it.key == option.key } }
                val sorted = { entities: List<T> -> comparator?.let { entities.sortedWith(it.comparator) } ?: entities }
                if (state is LocationState.Success) onItemsAndLocationLoaded(sorted(list.map { withDistance(it, state.location) }), state.location)
                else shownItems.onNext(sorted(list))
            }.addTo(compositeDisposable)
    }

    override fun onDestroyView() {
        // The layout manager outlives the view: a view made again takes it again.
        listView.layoutManager = null
        super.onDestroyView()
    }

    /** Shows the items, their distances from the location set. */
    open fun onItemsAndLocationLoaded(items: List<T>, location: Location) {
        shownItems.onNext(items)
    }

    private fun withDistance(entity: T, location: Location): T {
        val result = FloatArray(1)
        Location.distanceBetween(location.latitude, location.longitude, entity.latitude, entity.longitude, result)
        val meters = result[0].toLong()
        val text = if (meters < 1000) "$meters m" else String.format("%.1f km", meters / 1000.0)
        return copyWithNewDistance(entity, text, meters)
    }

    override fun applyFilterOptions(filterOptions: Collection<FilterOption>) = viewModel.applyFilterOptions(filterOptions)

    /** Shows these items instead of the loaded ones, before or after the view is created. */
    fun putPreparedItems(items: List<T>) {
        preparedItems.onNext(items)
    }

    fun setListOrientation(orientation: Int) {
        (listView.layoutManager as? LinearLayoutManager)?.orientation = orientation
    }

    fun setSnapOnList(gravity: Int) {
        GravitySnapHelper(gravity).attachToRecyclerView(listView)
    }

    /** Drops the row at the position from the shown list. */
    fun removeAtPosition(position: Int) {
        shownItems.value?.let { items -> shownItems.onNext(items.filterIndexed { index, _ -> index != position }) }
    }
}
