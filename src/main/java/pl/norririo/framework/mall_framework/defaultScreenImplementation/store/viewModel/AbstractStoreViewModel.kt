/*
 * Exposes store data as shared reactive streams for screens. Callers push a StoreSqlBuilder into
 * one of the repository's relays through loadStores or loadStore. The results come back wrapped in
 * ListScreenModel or ResponseModel states. Single stores are first enriched through an open-time
 * query before they are emitted, and the list stream also carries lists pushed by putCustomStores.
 * Every stream is replayed and tied to compositeDisposable, and onDatabaseChange takes a value
 * from each creator's subject and pushes it back to the relay.
 */
package pl.norririo.framework.mall_framework.defaultScreenImplementation.store.viewModel

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.core_treespot_framework.view_model.BaseFilterViewModel
import pl.norririo.framework.mall_framework.entity.Store
import pl.norririo.framework.mall_framework.repository.StoreRepository
import pl.norririo.framework.treespot_database.sqlBuilder.mall.StoreOpenTimeSqlBuilder
import pl.norririo.framework.treespot_database.sqlBuilder.mall.StoreSqlBuilder
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql
import pl.norririo.library.state.ResponseModel

/**
 * This class will be a base for all view models dealing with stores, it holds common methods for loading simple store content
 */
abstract class AbstractStoreViewModel(
        val repository: StoreRepository = StoreRepository()
) :
        BaseFilterViewModel() {
    /**
     * Holds custom lists from putCustomStores; being a BehaviorSubject, a new subscriber gets the
     * last pushed list.
     */
    private val storeSubject = BehaviorSubject.create<ListScreenModel<Store>>()

    /**
     * Emits InProgress first, then Loaded for each repository result or any custom list. An error
     * emits Failure and ends the stream, so later loads no longer reach it.
     */
    val storeListModelEmitter: Observable<out ListScreenModel<Store>> = repository.storeListCreator.observable
            .map<ListScreenModel<Store>> {
                ListScreenModel.Loaded(it)
            }
            // For custom store lists only
            .mergeWith(storeSubject)
            .startWith(ListScreenModel.InProgress())
            .onErrorReturn {
                ListScreenModel.Failure(it)
            }
            .replay(1).autoConnect(1) {
                compositeDisposable.add(it)
            }

    /**
     * Unwraps only Loaded states; InProgress and Failure produce nothing here.
     */
    val storeListEmitter: Observable<List<Store>> = storeListModelEmitter
            .flatMap<List<Store>> {
                if (it is ListScreenModel.Loaded) Observable.just(it.data) else Observable.empty()
            }

    /**
     * Built from its own getStoreModelEmitter chain, separate from chains returned by other calls.
     */
    val storeEmitter: Observable<Store> = getStoreModelEmitter()
            .flatMap<Store> {
                if (it is ResponseModel.Success) Observable.just(it.data) else Observable.empty()
            }

    /**
     * Open so subclasses can change how a store's open times are queried.
     */
    protected open fun getOpenTimeSql(id: Int): RawSql = StoreOpenTimeSqlBuilder().prepareOpenTime(id)
        .buildSql()

    /**
     * Each call builds a new chain with its own replay and connection. Two calls therefore share
     * the repository source but not the cached state.
     */
    fun getStoreModelEmitter(): Observable<out ResponseModel<Store>> = repository.storeCreator.observable
            .let {
                convertStoreEmitter(it)
            }
            .map<ResponseModel<Store>> {
                ResponseModel.Success(it)
            }
            .startWith(ResponseModel.InProgress())
            .onErrorReturn {
                ResponseModel.Failure<Store>(it)
            }
            .replay(1).autoConnect(1) {
                compositeDisposable.add(it)
            }

    /**
     * For each incoming store, runs the open-time SQL for its id and emits the converted store
     * from the Single.
     */
    protected open fun convertStoreEmitter(
            observable: Observable<Store>
    ): Observable<Store> = observable
            .flatMapSingle {
                repository.getAndConvertItem(getOpenTimeSql(it.id), it)
            }

    /**
     * Pushes the builder first, so the returned stream will carry this query's result.
     */
    fun loadStores(sqlBuilder: StoreSqlBuilder): Observable<out ListScreenModel<Store>> {
        repository.storeListCreator.pushToRelay(sqlBuilder)
        return storeListModelEmitter
    }

    fun loadStore(
            id: Int,
            sqlBuilder: StoreSqlBuilder = StoreSqlBuilder().withAll()
    ): Observable<out ResponseModel<Store>> {
        // Mutates the given builder; loadStore(5) pushes a builder filtered to id equal to 5.
        sqlBuilder.filterById {
            it.equal(id)
        }
        repository.storeCreator.pushToRelay(sqlBuilder)
        return getStoreModelEmitter()
    }

    /**
     * Method for loading custom list of individual stores. For example when you want to first load category info with stores,
     * and the separately load each store through [loadStore] and the custom list will be loaded to view
     */
    fun putCustomStores(list: ListScreenModel<Store>) = storeSubject.onNext(list)

    /**
     * Refreshes after a database change by taking one value from each creator's subject and
     * pushing it back to its relay, which makes both streams reload.
     */
    override fun onDatabaseChange() {
        super.onDatabaseChange()
        compositeDisposable.add(repository.storeListCreator.subject
                .take(1)
                .subscribe({
                    repository.storeListCreator.pushToRelay(it)
                }, {
                    it.printStackTrace()
                }))
        compositeDisposable.add(repository.storeCreator.subject
                .take(1)
                .subscribe({
                    repository.storeCreator.pushToRelay(it)
                }, {
                    it.printStackTrace()
                }))
    }

}
