/*
 * Reads and writes a global map screen's arguments in a Bundle. The map update strategy is stored
 * by its enum name, the trip query as a Parcelable, and the POIs as a Serializable list.
 */
package pl.norririo.framework.treespot_framework.extensions

import android.os.Bundle
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.MapUpdateStrategy
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql

private const val MAP_UPDATE_STRATEGY_KEY = "map_update_strategy"
private const val TRIP_RAW_SQL_KEY = "trip_raw_sql"
private const val SIMPLE_ITEMS_KEY = "simple_items"

fun Bundle.putMapUpdateStrategy(strategy: MapUpdateStrategy): Bundle = apply { putString(MAP_UPDATE_STRATEGY_KEY, strategy.name) }

/**
 * The stored name is turned back into a constant with valueOf, which throws if no constant has
 * that name.
 */
fun Bundle.getMapUpdateStrategy(): MapUpdateStrategy? = getString(MAP_UPDATE_STRATEGY_KEY)?.let { MapUpdateStrategy.valueOf(it) }

fun Bundle.getTripRawSql(): RawSql? = getParcelable(TRIP_RAW_SQL_KEY)

/**
 * A missing value or one that is not a List gives an empty list; the elements themselves are not
 * checked.
 */
@Suppress("UNCHECKED_CAST")
fun Bundle.getSimpleItems(): List<SimpleItem> = getSerializable(SIMPLE_ITEMS_KEY) as? List<SimpleItem> ?: emptyList()
