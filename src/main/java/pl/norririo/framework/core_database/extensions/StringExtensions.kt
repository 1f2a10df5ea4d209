package pl.norririo.framework.core_database.extensions

/** A column name without its table: "item.id" gives "id". */
fun String.removeTableName(): String = substringAfterLast('.')
