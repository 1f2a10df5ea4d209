package pl.norririo.library.sqlbuilder.sqlBuilder

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * SQL text with the values bound to its ? placeholders, in order. It is Parcelable so that a
 * query can travel in a Bundle.
 */
@Parcelize
data class RawSql(val sql: String, val args: List<String> = emptyList()) : Parcelable
