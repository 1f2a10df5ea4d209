package pl.norririo.framework.core_treespot_framework.tasks

/** What the global map is asked to show, put in its intent with putTask. */
enum class GlobalMapTasks {
    PREAPARE_GLOBAL_NAVIGATION_ROUTER,
    PREAPARE_GLOBAL_GPX_ROUTER,
    SHOW_ALL_POIS,
    OBSERVE_SQL_SEGMENTS,
    PUT_POIS_AS_SIMPLE_ITEMS,
    LOAD_POIS_FROM_RAW_SQL,
    ENABLE_POI_FILTER
}
