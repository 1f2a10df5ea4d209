package pl.norririo.framework.treespot_database.types

/** Values of the planner table's type column. */
enum class PlannerType {
    REGULAR_TREESPOT
}
