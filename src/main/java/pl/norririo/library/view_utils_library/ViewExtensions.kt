package pl.norririo.library.view_utils_library

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView

fun View.onClick(action: (View) -> Unit) = setOnClickListener { action(it) }

fun View.showView() {
    visibility = View.VISIBLE
}

fun View.hideView() {
    visibility = View.GONE
}

fun View.setVisibilityBoolean(visible: Boolean) = if (visible) showView() else hideView()

/**
 * Scales the view by scale on both axes.
 */
fun View.setScale(scale: Float) {
    scaleX = scale
    scaleY = scale
}

fun View.setLeftPadding(padding: Int) = setPadding(padding, paddingTop, paddingRight, paddingBottom)

fun View.setRightPadding(padding: Int) = setPadding(paddingLeft, paddingTop, padding, paddingBottom)

@JvmName("setTextColorExtension")
fun TextView.setTextColor(color: Int) = setTextColor(color)

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

/**
 * Draws the laid out view into a bitmap at resolutionPercent of its size (100 for its own size).
 */
fun View.toBitmap(resolutionPercent: Float): Bitmap {
    val scale = resolutionPercent / 100
    val bitmap = Bitmap.createBitmap((width * scale).toInt(), (height * scale).toInt(), Bitmap.Config.ARGB_8888)
    Canvas(bitmap).apply { scale(scale, scale) }.also { draw(it) }
    return bitmap
}
