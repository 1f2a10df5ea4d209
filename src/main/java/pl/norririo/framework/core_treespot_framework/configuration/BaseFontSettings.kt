package pl.norririo.framework.core_treespot_framework.configuration

/**
 * The font that web view descriptions are shown in.
 */
abstract class BaseFontSettings {
    abstract val WEB_VIEW_FONT: String
    abstract val WEB_VIEW_FONT_SIZE: String
    abstract val WEB_VIEW_FONT_PATH: String
    open val WEB_VIEW_FONT_COLOR: String = "#000000"
}
