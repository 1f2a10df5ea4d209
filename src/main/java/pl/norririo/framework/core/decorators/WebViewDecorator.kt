/*
 * Assembles an HTML page for a WebView from a description body and CSS set up through chained
 * setters. Each setter stores a ready-made CSS fragment and returns this so calls can chain. build
 * then joins the fragments into one style block, with injected rules placed after the body rule.
 * Subclasses can override prepareDescription to change the body text before it is wrapped.
 */
package pl.norririo.framework.core.decorators

import androidx.annotation.Px

open class WebViewDecorator {

    private var fontColor: String = ""
    private var fontSize: String = ""
    private var lineSpace: Int = 0

    private var font: String = ""
    private var fontFamily: String = ""

    private var oneColumnStyle: String = ""

    private var textAligment: String = ""

    private var fontSizeAsInt: Int = 0

    // Extra CSS rules appended inside the style block
    private val styles: MutableList<String> = mutableListOf()

    fun setFontColor(fontColor: String): WebViewDecorator {
        this.fontColor = "color: $fontColor ;"
        return this
    }

    fun setFontSize(fontSize: String): WebViewDecorator {
        this.fontSize = "font-size: $fontSize ;"
        // Expects a pixel value such as "16px", whose number, here 16, feeds the line-height in
        // build. Any text that is not an integer after px is removed makes toInt throw
        // NumberFormatException.
        this.fontSizeAsInt = fontSize.removeSuffix("px").toInt()
        return this
    }

    fun setLineSpace(@Px spacePx: Int): WebViewDecorator {
        this.lineSpace = spacePx
        return this
    }

    fun setFont(fontPath: String, fontName: String): WebViewDecorator {
        this.font = "@font-face {font-family:  $fontName ; src: url( $fontPath )}"
        this.fontFamily = "font-family:  $fontName ;"
        return this
    }

    fun removeHorizontalScroll(): WebViewDecorator {
        this.oneColumnStyle = "img{display: inline;height: auto;max-width: 100%;}"
        return this
    }

    fun setTextAligment(textAligment: String): WebViewDecorator {
        this.textAligment = "text-align:$textAligment;"
        return this
    }

    fun injectCSSStyle(cssStyle: String): WebViewDecorator {
        this.styles.add(cssStyle)
        return this
    }

    open fun prepareDescription(description: String): String = description


    fun build(description: String): String {

        val preparedDescription = prepareDescription(description)
        // Line height is the font size plus half the line space, so font size "16px" with line
        // space 8 gives 16 + 4 = 20px. Setters that were never called leave empty fragments, and
        // the font size base stays 0.
        return "<html><head> <style type=\"text/css\">" +
                "$font" +
                "body{" +
                "$fontFamily " +
                "$fontColor" +
                " $fontSize" +
                " $textAligment ; line-height:${fontSizeAsInt + (lineSpace / 2)}px } " +
                "$oneColumnStyle" +
                " ${prepareCSSStyle()}" +
                " </style></head><body>$preparedDescription</body></html>"
    }

    private fun prepareCSSStyle(): String {
        val builder = StringBuilder()
        styles.forEach {
            builder.append(" $it ")
        }
        return builder.toString()
    }

    companion object {

        const val ALIGMENT_LEFT = "left"
        const val ALIGMENT_RIGHT = "right"
        const val ALIGMENT_CENTER = "center"
        const val ALIGMENT_JUSTIFY = "justify"

    }

}
