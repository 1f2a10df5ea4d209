/*
 * Chooses GPX routing and sets how a selected trip is drawn: its line width and its color.
 */
package pl.norririo.treespot.powiat_namyslowski

import pl.norririo.framework.core_database.configuration.AbstractRouterSettings
import pl.norririo.framework.core_database.configuration.RouterType
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication

object RouterSettings : AbstractRouterSettings() {
    override val routerType: RouterType = RouterType.GPX
    override val segmentColorParamId: Int = 2
    override val selectedTripWidth: Float = 3f
    /**
     * Lazy, so the color resource is read on first use rather than when the object is created, and
     * the result is kept after that.
     */
    override val selectedTripColor: Int by lazy {
        BaseTreespotApplication.getColor(R.color.colorAccent)
    }
}
