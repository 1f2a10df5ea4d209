package pl.norririo.framework.core_treespot_framework.router.navigation

/** How the user asked to be led: along the trip by the app's router, or to its start by Google Maps. */
enum class TripNavigationType {
    ON_TRIP_BY_ROUTER,
    TO_START_BY_GOOGLE
}
