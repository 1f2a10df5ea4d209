/*
 * Loads guide items of type T from the content database in two ways. loadItems gives a one-off
 * Observable, while listRelay turns each pushed query builder into a list screen state. Rows are
 * read by the app's item converter, wrapped in an adapter that fits it to the repository's
 * Converter.
 */
package pl.norririo.framework.treespot_framework.repository

import android.database.Cursor

import io.reactivex.Observable

import pl.norririo.framework.core.RxRelay.BiRxRelay
import pl.norririo.framework.core_database.converterSystem.Converter
import pl.norririo.framework.core_treespot_framework.repository.Repository
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.converters.AbstractSimpleItemConverter
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.framework.treespot_framework.repository.multimediaRepository.MultimediaRepository

/**
 * Loads items of the guide's content database, read by converter.
 */
class ItemRepository<T : AbstractSimpleItem>(converter: AbstractSimpleItemConverter<T>) :
    Repository<T>(ItemConverterAdapter(converter), TreespotDatabaseManager) {

    /** Each builder pushed gives the list it selects, or the failure. */
    val listRelay = BiRxRelay<ItemSqlBuilder, ListScreenModel<T>> { builder ->
        try {
            ListScreenModel.Loaded(simpleGetAndConvertItems(builder.buildSql()))
        } catch (e: Exception) {
            // Any exception from building or running the query becomes a Failure state, so the
            // screen receives the error as a state.
            ListScreenModel.Failure(e)
        }
    }

    /**
     * Each builder pushed to listRelay appears here as one Loaded or Failure model.
     */
    val listCreator: Observable<ListScreenModel<T>>
        get() = listRelay.observable

    val mainRepository = MainRepository

    fun loadItems(sqlBuilder: ItemSqlBuilder): Observable<List<T>> =
        getAndConvertItems(sqlBuilder.buildSql()).toObservable()
}

/** The repositories of what items hold. */
object MainRepository {
    val multimediaRepository = MultimediaRepository()
}

private class ItemConverterAdapter<T : AbstractSimpleItem>(private val converter: AbstractSimpleItemConverter<T>) :
    Converter<T> {
    override fun convert(cursor: Cursor): T = converter.convert(cursor)

    /**
     * The converter fills the given entity in place, and that same entity is returned.
     */
    override fun convert(cursor: Cursor, entity: T): T = entity.also { converter.convert(cursor, it) }
}
