package pl.norririo.framework.treespot_framework.baseViewModel

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.core_treespot_framework.view_model.BaseFilterViewModel
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

/**
 * A list screen's items: each loadItems gives a new list, narrowed by the filter options applied
 * last and by the name typed in the search.
 */
abstract class AbstractItemListViewModel<T : AbstractSimpleItem>(val itemRepository: ItemRepository<T>) :
    BaseFilterViewModel() {

    val compositeDisposable = CompositeDisposable()

    /** Replays the last list to each new subscriber. */
    open val listEmitter: Observable<out ListScreenModel<T>> by lazy {
        itemRepository.listCreator.replay(1).autoConnect(1) { compositeDisposable.add(it) }
    }

    private val filterRelay = RxRelay<Collection<FilterOption>>().apply { pushToRelay(emptyList()) }

    /** The shown list: listEmitter narrowed by the filter options and the name filter. */
    val filteredListEmitter: Observable<ListScreenModel<T>> by lazy {
        Observable.combineLatest(
            listEmitter, filterRelay.observable.observeOn(Schedulers.io()).map { passingIds(it) },
            nameFilterRelay.observable.map { it.toString().trim() }.startWith("")
        ) { model: ListScreenModel<T>, passes: (Int) -> Boolean, name: String ->
            if (model is ListScreenModel.Loaded) {
                ListScreenModel.Loaded(model.data.filter { passes(it.id) && it.name.contains(name, ignoreCase = true) })
            } else model
        }.doOnNext { processingStateRelay.pushToRelay(false) }
    }

    fun loadItems(sqlBuilder: ItemSqlBuilder) {
        itemRepository.listRelay.pushToRelay(sqlBuilder)
    }

    fun applyFilterOptions(filterOptions: Collection<FilterOption>) {
        processingStateRelay.pushToRelay(true)
        filterRelay.pushToRelay(filterOptions)
    }

    /** Whether an item id passes every option (over item and its trip); all pass without options. */
    private fun passingIds(options: Collection<FilterOption>): (Int) -> Boolean {
        if (options.isEmpty()) return { true }
        val builder = ItemSqlBuilder().withTripAttributes()
        options.forEach { option -> builder.filterById { option } }
        val ids = mutableSetOf<Int>()
        itemRepository.executeSimpleLoad(builder.buildSql())?.use { cursor ->
            while (cursor.moveToNext()) ids += cursor.getInt(0)
        }
        return { it in ids }
    }

    override fun onCleared() {
        compositeDisposable.clear()
        super.onCleared()
    }
}
