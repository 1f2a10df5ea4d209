package pl.norririo.framework.treespot_framework.taskFactories

/** Tasks of the trip detail map: SELECT_TRIP_BY_ID shows the trip that the item id names. */
enum class RouterMapTaskFactory {
    SELECT_TRIP_BY_ID
}
