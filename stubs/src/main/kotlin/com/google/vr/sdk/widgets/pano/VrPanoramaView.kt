// Stand-in for the Google VR panorama widget (com.google.vr:sdk-panowidget), a native GL renderer
// that no registry serves: a plain view that shows the loaded image flat.
package com.google.vr.sdk.widgets.pano

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView

class VrPanoramaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val image = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

    init {
        addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** The shown image; null until one is loaded. */
    var bitmap: Bitmap? = null
        private set

    /** The stand-in draws no info or fullscreen button, so there is nothing to switch. */
    fun setInfoButtonEnabled(enabled: Boolean) {}

    fun setFullscreenButtonEnabled(enabled: Boolean) {}

    fun loadImageFromBitmap(bitmap: Bitmap?, options: Options?) {
        this.bitmap = bitmap
        image.setImageBitmap(bitmap)
    }

    class Options {
        @JvmField
        var inputType = TYPE_MONO

        companion object {
            const val TYPE_MONO = 1
        }
    }
}
