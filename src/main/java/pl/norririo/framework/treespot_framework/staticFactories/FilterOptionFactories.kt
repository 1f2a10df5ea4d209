package pl.norririo.framework.treespot_framework.staticFactories

import pl.norririo.framework.treespot_database.tables.treespotTable.ItemTable
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

/** Items whose main category is one of the ids; no ids give null (no filter). */
fun List<Int>.fromCategoryIdsInItem(): FilterOption? = map { FilterOption.EQ(ItemTable.Columns.CATEGORY_ID, it) as FilterOption }
    .reduceOrNull { all, next -> all.addOr(next) }
