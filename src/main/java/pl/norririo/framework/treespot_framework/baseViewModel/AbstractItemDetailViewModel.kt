/*
 * Loads one item for a detail screen on the io scheduler. The item comes from a subclass-built
 * query, and its multimedia is loaded by item id. itemEmitter goes through InProgress and then
 * Success or Failure. On success, titleProvider also gets the item's name. loadItem skips repeated
 * ids, and onCleared disposes any pending load.
 */
package pl.norririo.framework.treespot_framework.baseViewModel

import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.treespot_database.sqlBuilder.MultimediaSqlBuilder
import pl.norririo.framework.treespot_framework.entities.Item
import pl.norririo.framework.treespot_framework.entities.Trip
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql
import pl.norririo.library.state.ResponseModel

/**
 * One item's screen: loads the item by id with its multimedia and names the screen after it.
 */
abstract class AbstractItemDetailViewModel<T : AbstractSimpleItem>(val repository: ItemRepository<T>) : ViewModel() {

    /**
     * Open, so subclasses can select other multimedia columns. The item-id filter is added on this
     * same builder at each load.
     */
    open val multimediaSqlBuilder: MultimediaSqlBuilder = MultimediaSqlBuilder().withType().withRole().withItemId()
    /**
     * Receives the item's name once it has loaded, for the screen title.
     */
    val titleProvider = RxRelay<String>()

    private val itemSubject = BehaviorSubject.create<ResponseModel<T>>()
    val itemEmitter: Observable<ResponseModel<T>> = itemSubject
    private val compositeDisposable = CompositeDisposable()
    private var loadedItemId: Int? = null

    abstract fun createSqlById(itemId: Int): RawSql

    /** Loads the item unless it is the one loaded already. */
    fun loadItem(itemId: Int) {
        // A repeated id returns at once, even if its earlier load failed or is still running.
        if (loadedItemId == itemId) return
        // Set before the load starts, so a second call with the same id during the load is
        // ignored.
        loadedItemId = itemId
        itemSubject.onNext(ResponseModel.InProgress())
        repository.getAndConvertItem(createSqlById(itemId))
            .map { item ->
                val multimedia = repository.mainRepository.multimediaRepository.simpleGetAndConvertItems(
                    multimediaSqlBuilder.filterByItemId { FilterOption.EQ(it, itemId) }.buildSql()
                )
                // Only Item and Trip hold multimedia. Other item types are passed on without it.
                when (item) {
                    is Item -> item.multimediaList = multimedia
                    is Trip -> item.multimediaList = multimedia
                }
                item
            }
            .subscribeOn(Schedulers.io())
            .subscribe({ item ->
                titleProvider.pushToRelay(item.name)
                itemSubject.onNext(ResponseModel.Success(item))
            }, { itemSubject.onNext(ResponseModel.Failure(it)) })
            .addTo(compositeDisposable)
    }

    override fun onCleared() {
        // Disposes a load still running, so no result reaches the subjects after the ViewModel is
        // cleared.
        compositeDisposable.clear()
        super.onCleared()
    }
}
