package pl.norririo.framework.core_database.loader

import android.database.Cursor

import io.reactivex.Single

import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql

/**
 * Runs queries and turns their rows into entities. The simple forms block; the others run on a
 * background thread when subscribed.
 */
interface EntityLoader<T> {
    fun load(rawSql: RawSql): Single<Cursor>

    /** The open cursor, which the caller closes. */
    fun simpleLoad(rawSql: RawSql): Cursor?

    fun load(convert: (Cursor) -> T, rawSql: RawSql): Single<List<T>>

    /** Fails with NoSuchElementException when no row matches. */
    fun loadSingle(convert: (Cursor) -> T, rawSql: RawSql): Single<T>

    fun simpleLoadList(convert: (Cursor) -> T, rawSql: RawSql): List<T>

    /** The first row, or null when no row matches. */
    fun simpleLoad(convert: (Cursor) -> T, rawSql: RawSql): T?
}
