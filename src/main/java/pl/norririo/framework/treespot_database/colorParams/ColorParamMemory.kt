package pl.norririo.framework.treespot_database.colorParams

/**
 * The route segment colours: the names of the colour param's values, and the server's colours for
 * those values as JSON ({"<value>": "#rrggbb"}).
 */
object ColorParamMemory {
    var names: Map<Int, String> = emptyMap()
    var paramsJson: String = ""
}
