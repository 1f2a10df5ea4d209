/*
 * Sets the web view font, its size as a CSS pixel string, and its asset file URL.
 */
package pl.norririo.treespot.powiat_namyslowski

import pl.norririo.framework.core_treespot_framework.configuration.BaseFontSettings

object FontSettings : BaseFontSettings() {
    override val WEB_VIEW_FONT: String = "rubik_regular"
    override val WEB_VIEW_FONT_SIZE: String = "18px"
    /**
     * Built from WEB_VIEW_FONT, so a renamed font needs a matching .ttf in assets.
     */
    override val WEB_VIEW_FONT_PATH: String = "file:///android_asset/$WEB_VIEW_FONT.ttf"
}
