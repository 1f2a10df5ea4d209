/*
 * Stores and reads a screen's item id in a bundle; getItemId yields 0 when the id is absent.
 */
package pl.norririo.framework.core_treespot_framework.extensions

import android.os.Bundle

private const val ITEM_ID_KEY = "item_id"

fun Bundle.putItemId(id: Int): Bundle = apply { putInt(ITEM_ID_KEY, id) }

fun Bundle.getItemId(): Int = getInt(ITEM_ID_KEY)

fun Bundle.hasItemId(): Boolean = containsKey(ITEM_ID_KEY)
