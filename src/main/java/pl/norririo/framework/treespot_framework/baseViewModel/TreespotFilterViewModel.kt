/*
 * Supplies the data that filter and sort dialogs need. It loads categories of one type as
 * two-level parent and child groups off the main thread. It reads the largest trip length and
 * duration for range filters. It also holds subjects that pass picks between dialogs and screens.
 * Loaded categories reach both categoryModelEmitter and the caller's stream from a single cached
 * query. Subclasses can change the filter list through linkToTripFilterModels and add models by
 * overriding loadFilterModels.
 */
package pl.norririo.framework.treespot_framework.baseViewModel

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import pl.norririo.framework.core_treespot_framework.collectionSort.CollectionSortOption
import pl.norririo.framework.core_treespot_framework.repository.Repository
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.core_treespot_framework.view_model.BaseFilterViewModel
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_database.sqlBuilder.CategorySqlBuilder
import pl.norririo.framework.treespot_framework.converters.ItemCategoryConverter
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.ExpandableItemCategory
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.ItemCategoryWithChilds
import pl.norririo.framework.treespot_framework.entities.ItemCategory
import pl.norririo.framework.treespot_framework.filterAndSort.FilterModelType
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sorter.SortOption
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql
import pl.norririo.library.units_library.time.Minute

/**
 * The filters and the sort order of a list or map screen: the categories to pick from, the
 * longest trip, and what the filter dialogs picked.
 */
open class TreespotFilterViewModel : BaseFilterViewModel() {
    /** The sort orders picked, first found first used. */
    val pickedCollectionSortSubject: Subject<List<CollectionSortOption>> = BehaviorSubject.create()
    /**
     * A BehaviorSubject, so a dialog opened later still gets the last filter models.
     */
    val filterViewModelSubject: Subject<List<FilterModelType>> = BehaviorSubject.create()
    /**
     * PublishSubject: filters reach only the subscribers present when they are sent.
     */
    val filterSubject: Subject<List<FilterOption>> = PublishSubject.create()
    val dismissedDialogSubject: Subject<Boolean> = PublishSubject.create()

    /**
     * A BehaviorSubject, so a picker that subscribes after loading still gets the latest
     * categories or failure.
     */
    private val categoryModelSubject = BehaviorSubject.create<ListScreenModel<ExpandableItemCategory>>()
    /** The categories last loaded for a picker. */
    val categoryModelEmitter: Observable<ListScreenModel<ExpandableItemCategory>> = categoryModelSubject

    private val compositeDisposable = CompositeDisposable()
    /**
     * Serves both the category query and the raw MAX queries on trip.
     */
    private val categoryRepository = object : Repository<ItemCategory>(ItemCategoryConverter(), TreespotDatabaseManager) {}

    /** The filters for items of the type, in filterViewModelSubject. */
    open fun loadFilterModels(type: CategoryType): Observable<List<FilterModelType>> =
        loadCategoriesForFilterDialog(type).map { listOf<FilterModelType>(FilterModelType.CategoryDialog(it)) }
            .map { linkToTripFilterModels(it) }.doOnNext { filterViewModelSubject.onNext(it) }

    /** Loads the type's categories now, for categoryModelEmitter and the returned stream (which never completes). */
    fun loadCategoriesForFilterDialog(type: CategoryType): Observable<List<ItemCategoryWithChilds>> {
        // Selects the fields needed to group categories, restricted to the type and ordered by
        // sequence, so groups and children keep that order.
        val sql = CategorySqlBuilder().withName().withType().withParentId().withSequence()
            .filterByType { FilterOption.EQ(it, type) }.sortBySequence { SortOption.ASC(it) }.buildSql()
        val categories = Observable.fromCallable {
            // Categories with parentId 0 are the groups, and each group gets the rows whose
            // parentId is its id. Rows deeper down are left out. For example, with A(1, parent 0),
            // B(2, parent 1) and C(3, parent 2), the result is A with [B], and C is in no group.
            val all = categoryRepository.simpleGetAndConvertItems(sql)
            all.filter { it.parentId == 0 }.map { parent -> ItemCategoryWithChilds(parent, all.filter { it.parentId == parent.id }) }
        }.subscribeOn(Schedulers.io()).cache()
        // Subscribing here starts the load at once, even if the caller never subscribes.
        categories.subscribe({ list -> categoryModelSubject.onNext(ListScreenModel.Loaded(list.map { ExpandableItemCategory(it) })) },
            { categoryModelSubject.onNext(ListScreenModel.Failure(it)) }).addTo(compositeDisposable)
        // Never completing keeps operators that end on completion from ending the caller's stream.
        return categories.concatWith(Observable.never())
    }

    /** The longest trip's length, in whole km up. */
    fun loadMaxTripLength(): Int = loadMax("distance").let { Math.ceil(it).toInt() }

    /**
     * The value is truncated to whole minutes.
     */
    fun loadMaxTripDuration(): Minute = Minute(loadMax("duration").toLong())

    /**
     * A missing cursor or a missing row gives 0.0. The column name is put into the SQL text, and
     * only the constants passed above are used.
     */
    private fun loadMax(column: String): Double =
        categoryRepository.executeSimpleLoad(RawSql("SELECT MAX($column) FROM trip"))?.use { if (it.moveToFirst()) it.getDouble(0) else 0.0 } ?: 0.0

    /** Changes the trip filters before they are shown. */
    open fun linkToTripFilterModels(filterModels: List<FilterModelType>): List<FilterModelType> = filterModels

    /**
     * Stops a category load still running, so categoryModelSubject gets nothing after clearing.
     */
    override fun onCleared() {
        compositeDisposable.clear()
        super.onCleared()
    }
}
