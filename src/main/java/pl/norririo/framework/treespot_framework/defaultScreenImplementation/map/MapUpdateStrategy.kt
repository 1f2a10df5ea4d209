package pl.norririo.framework.treespot_framework.defaultScreenImplementation.map

/** What the map's camera follows when its content loads: POIS frames the loaded POIs. */
enum class MapUpdateStrategy {
    POIS
}
