package pl.norririo.framework.core_treespot_framework.types

/** Kinds of items and of their categories; ERROR stands for an unknown kind. */
enum class CategoryType {
    PLACE, TRIP, EVENT, ARTICLE, ERROR
}
