/*
 * Implements EntityLoader against the manager's current database. Every form ends in
 * simpleLoad(rawSql), which runs the raw query inside useDatabase. The converting forms close the
 * cursor once they have read it. The Single forms wrap the blocking forms in fromCallable on the
 * IO scheduler, so the query runs only when something subscribes.
 */
package pl.norririo.framework.core_database.loader

import android.database.Cursor

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import pl.norririo.framework.core_database.databaseManager.AbstractDatabaseManager
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql

/**
 * Queries the manager's current database; the Single forms run on the IO scheduler.
 */
class RXEntityLoader<T>(private val databaseManager: AbstractDatabaseManager) : EntityLoader<T> {

    override fun load(rawSql: RawSql): Single<Cursor> =
        Single.fromCallable { simpleLoad(rawSql) ?: throw NoSuchElementException(rawSql.sql) }.subscribeOn(Schedulers.io())

    override fun simpleLoad(rawSql: RawSql): Cursor? = databaseManager.currentDatabase.useDatabase {
        it.readableDatabase.rawQuery(rawSql.sql, rawSql.args.toTypedArray())
    }

    override fun load(convert: (Cursor) -> T, rawSql: RawSql): Single<List<T>> =
        Single.fromCallable { simpleLoadList(convert, rawSql) }.subscribeOn(Schedulers.io())

    override fun loadSingle(convert: (Cursor) -> T, rawSql: RawSql): Single<T> =
        Single.fromCallable { simpleLoad(convert, rawSql) ?: throw NoSuchElementException(rawSql.sql) }
            .subscribeOn(Schedulers.io())

    /**
     * Reads rows until moveToNext returns false. A null cursor or an empty result gives an empty
     * list.
     */
    override fun simpleLoadList(convert: (Cursor) -> T, rawSql: RawSql): List<T> =
        simpleLoad(rawSql)?.use { cursor ->
            generateSequence { if (cursor.moveToNext()) convert(cursor) else null }.toList()
        }.orEmpty()

    /**
     * Only the first row is converted; any later rows are skipped.
     */
    override fun simpleLoad(convert: (Cursor) -> T, rawSql: RawSql): T? =
        simpleLoad(rawSql)?.use { if (it.moveToFirst()) convert(it) else null }
}
