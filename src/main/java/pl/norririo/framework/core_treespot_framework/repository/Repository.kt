/*
 * Base class for entity repositories. It runs raw SQL through one RXEntityLoader built from the
 * database manager and turns cursor rows into entities with a converter. Reactive methods wrap
 * results in a Single, while the simple variants return lists or nullable values directly. Every
 * converting method defaults to the repository's converter but accepts another one per call.
 */
package pl.norririo.framework.core_treespot_framework.repository

import android.database.Cursor

import io.reactivex.Single

import pl.norririo.framework.core_database.converterSystem.Converter
import pl.norririo.framework.core_database.databaseManager.AbstractDatabaseManager
import pl.norririo.framework.core_database.loader.EntityLoader
import pl.norririo.framework.core_database.loader.RXEntityLoader
import pl.norririo.library.baseEntity.IdentifiableEntity
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql

abstract class Repository<T : IdentifiableEntity> constructor(
    val converter: Converter<T>,
    databaseManager: AbstractDatabaseManager
) {
    /**
     * Created once per repository at construction and shared by all its load methods.
     */
    val loader: EntityLoader<T> = RXEntityLoader(databaseManager)

    fun executeLoad(rawSql: RawSql): Single<Cursor> {
        return loader.load(rawSql)
    }

    fun executeSimpleLoad(rawSql: RawSql): Cursor? {
        return loader.simpleLoad(rawSql)
    }

    fun getAndConvertItems(
        rawSql: RawSql,
        entityConverter: Converter<T> = converter
    ): Single<List<T>> {
        return loader.load(
            { cursor -> entityConverter.convert(cursor) },
            rawSql
        )
    }

    fun getAndConvertItem(rawSql: RawSql, entityConverter: Converter<T> = converter): Single<T> {
        return loader.loadSingle(
            { cursor -> entityConverter.convert(cursor) },
            rawSql
        )
    }

    /**
     * Overload that converts into the supplied instance instead of a new one.
     */
    fun getAndConvertItem(
        rawSql: RawSql,
        entity: T,
        entityConverter: Converter<T> = converter
    ): Single<T> {
        // Fills the given entity from the loaded row
        return loader.loadSingle(
            { cursor -> entityConverter.convert(cursor, entity) },
            rawSql
        )
    }

    /**
     * Open so subclasses can override it, and it returns a plain list with no Single.
     */
    open fun simpleGetAndConvertItems(
        rawSql: RawSql,
        entityConverter: Converter<T> = converter
    ): List<T> {
        return loader.simpleLoadList(
            { cursor -> entityConverter.convert(cursor) },
            rawSql
        )
    }

    /**
     * The result is nullable, so callers must handle a missing entity.
     */
    open fun simpleGetAndConvertItem(rawSql: RawSql, entityConverter: Converter<T> = converter): T? {
        return loader.simpleLoad(
            { cursor -> entityConverter.convert(cursor) },
            rawSql
        )
    }
}
