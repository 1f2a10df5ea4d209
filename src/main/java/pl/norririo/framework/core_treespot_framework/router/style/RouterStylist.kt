package pl.norririo.framework.core_treespot_framework.router.style

/** How the map colours the routes. */
sealed class RouterStylist {
    abstract fun colorOf(tripId: Int): Int

    class OneColorStyling(private val color: Int) : RouterStylist() {
        override fun colorOf(tripId: Int) = color
    }
}
