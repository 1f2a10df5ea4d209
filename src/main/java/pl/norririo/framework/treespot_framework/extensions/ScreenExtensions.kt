/*
 * Passes a list screen's category type, category ids and query between screens as Bundle entries,
 * and opens or shares an item. Enum values travel as their names and queries as Parcelables, and
 * each getter returns null when its key is absent. The category id uses containsKey, because
 * getInt would give 0 for a missing key.
 */
package pl.norririo.framework.treespot_framework.extensions

import android.content.Context
import android.content.Intent
import android.os.Bundle
import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.core_treespot_framework.extensions.putItemId
import pl.norririo.framework.core_treespot_framework.imageManager.UrlProvider
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql

private const val CATEGORY_TYPE_KEY = "category_type"
private const val CATEGORY_ID_KEY = "category_id"
private const val CATEGORY_IDS_KEY = "category_ids"
private const val RAW_SQL_KEY = "raw_sql"

fun Bundle.putCategoryType(type: CategoryType): Bundle = apply { putString(CATEGORY_TYPE_KEY, type.name) }

fun Bundle.getCategoryType(): CategoryType? = getString(CATEGORY_TYPE_KEY)?.let { CategoryType.valueOf(it) }

/** The category a screen shows, or null for all. */
fun Bundle.getCategoryId(): Int? = if (containsKey(CATEGORY_ID_KEY)) getInt(CATEGORY_ID_KEY) else null

fun Bundle.getCategoryIds(): List<Int>? = getIntegerArrayList(CATEGORY_IDS_KEY)

fun Bundle.putRawSql(rawSql: RawSql): Bundle = apply { putParcelable(RAW_SQL_KEY, rawSql) }

fun Bundle.getRawSql(): RawSql? = getParcelable(RAW_SQL_KEY)

/** Opens the item's screen. */
fun Context?.startWithItemId(id: Int, cls: Class<*>) = startWithBundle(Bundle().putItemId(id), cls)

/** Shares the link to the item's page on the district's site. */
fun Context?.shareItem(id: Int, name: String, district: String) {
    // A null context does nothing, so callers need not check for null themselves.
    this ?: return
    // The text is the name followed by the item's URL. For example, name "Oak", district "north"
    // and id 7 give "Oak " followed by baseUrl and "north/item/7".
    val send = Intent(Intent.ACTION_SEND).setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, "$name ${UrlProvider.baseUrl}$district/item/$id")
    startActivity(Intent.createChooser(send, name))
}
