/*
 * Stores an article's add date under dateAdd; reading gives null if the entry is absent or is not
 * a Date.
 */
package pl.norririo.treespot.application_basic.screen.article

import java.util.Date

fun HashMap<String, Any>.putDateAdd(date: Date) {
    put("dateAdd", date)
}
fun HashMap<String, Any>.getDateAdd() = get("dateAdd") as? Date
