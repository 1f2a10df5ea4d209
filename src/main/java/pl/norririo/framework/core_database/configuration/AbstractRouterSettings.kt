package pl.norririo.framework.core_database.configuration

abstract class AbstractRouterSettings {
    abstract val routerType: RouterType
    /** The enum param whose values give the route segments their colours. */
    abstract val segmentColorParamId: Int
    abstract val selectedTripWidth: Float
    abstract val selectedTripColor: Int
}
