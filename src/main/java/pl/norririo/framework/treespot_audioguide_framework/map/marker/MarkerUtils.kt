/*
 * Renders a drawable resource into a new ARGB_8888 bitmap of the drawable's intrinsic size, with
 * an optional number drawn on top. The two public methods load the drawable, then hand it to a
 * private renderer. The numbered variant sizes the text from a dp value scaled by screen density
 * and places it roughly in the middle.
 */
package pl.norririo.framework.treespot_audioguide_framework.map.marker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

class MarkerUtils {

    companion object {

        private fun getMarkerIconWithText(
            context: Context,
            drawable: Drawable,
            index: Int,
            color: Int,
            fontSize: Int
        ): Bitmap {
            val canvas = Canvas()
            // The bitmap takes the drawable's intrinsic width and height, so a drawable reporting
            // no intrinsic size (-1) makes createBitmap throw IllegalArgumentException.
            val bitmap = Bitmap.createBitmap(
                drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888
            ).apply {
                canvas.setBitmap(this)
                drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                drawable.draw(canvas)
            }

            val paint = Paint()
            paint.color = color
            // The font size is treated as dp and converted to whole pixels, e.g. 12 at density 2.0
            // gives 24 px, while 12 at density 1.5 gives 18 px.
            val fontSizePx = (fontSize * context.resources.displayMetrics.density).toInt()
            paint.textSize = fontSizePx.toFloat()

            val text = index.toString()

            canvas.drawText(
                text,
                getApproxXToCenterText(text, fontSizePx, canvas.width).toFloat(),
                (canvas.height / 2 + paint.descent() / 2).toInt().toFloat(),
                paint
            )

            return bitmap
        }

        private fun getMarkerIcon(drawable: Drawable): Bitmap {
            val canvas = Canvas()
            val bitmap = Bitmap.createBitmap(
                drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888
            ).apply {
                canvas.setBitmap(this)
                drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                drawable.draw(canvas)
            }
            return bitmap
        }

        /**
         * Returns the left offset that roughly centres the text, e.g. width 48 with a measured
         * text width of 14 gives (48 - 14) / 2 = 17. The offset turns negative when the text is
         * wider than the bitmap.
         */
        private fun getApproxXToCenterText(
            text: String,
            fontSize: Int,
            widthToFitStringInto: Int
        ): Int {
            val paint = Paint()
            paint.textSize = fontSize.toFloat()
            return ((widthToFitStringInto - paint.measureText(text)) / 2.0f).toInt()
        }

        fun createTextMarkerBitmap(
            context: Context,
            index: Int,
            res: Int,
            textColor: Int,
            textSize: Int
        ): Bitmap? {
            // The !! throws NullPointerException when the resource id yields no drawable.
            val drawable = ContextCompat.getDrawable(context, res)!!

            // The label is one-based, so index 0 is drawn as "1".
            return getMarkerIconWithText(context, drawable, index + 1, textColor, textSize)
        }

        fun createMarkerBitmap(
            context: Context,
            res: Int
        ): Bitmap {
            val drawable = ContextCompat.getDrawable(context, res)!!

            return getMarkerIcon(drawable)
        }
    }
}
