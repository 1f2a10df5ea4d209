// Stand-in for MaterialRangeBar (com.appyvet:materialrangebar), which no registry serves: a bar of
// ticks from tickStart to tickEnd with two pins that a touch moves; the listener hears of each move.
package com.appyvet.materialrangebar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.roundToInt

class RangeBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    interface OnRangeBarChangeListener {
        fun onRangeChangeListener(rangeBar: RangeBar?, leftPinIndex: Int, rightPinIndex: Int, leftPinValue: String, rightPinValue: String)
    }

    private var listener: OnRangeBarChangeListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var leftIndex = 0
    private var rightIndex = 0

    /** Setting a tick value puts the pins back at both ends. */
    var tickStart = 0f
        set(value) { field = value; resetPins() }
    var tickEnd = 5f
        set(value) { field = value; resetPins() }
    var tickInterval = 1f
        set(value) { field = value; resetPins() }
    var isRangeBarEnabled = true

    private val tickCount get() = ((tickEnd - tickStart) / tickInterval).toInt() + 1

    val leftPinValue get() = valueAt(leftIndex)
    val rightPinValue get() = valueAt(rightIndex)

    init {
        resetPins()
    }

    fun setOnRangeBarChangeListener(listener: OnRangeBarChangeListener?) {
        this.listener = listener
    }

    private fun valueAt(index: Int): String {
        val value = tickStart + index * tickInterval
        return if (value == value.roundToInt().toFloat()) value.roundToInt().toString() else value.toString()
    }

    private fun resetPins() {
        leftIndex = 0
        rightIndex = maxOf(tickCount - 1, 0)
        invalidate()
    }

    private fun xOf(index: Int) = paddingLeft + pinRadius + (width - paddingLeft - paddingRight - 2 * pinRadius) * index / maxOf(tickCount - 1, 1).toFloat()

    private val pinRadius get() = resources.displayMetrics.density * 8

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isRangeBarEnabled || width == 0) return false
        if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
            val index = (0 until tickCount).minByOrNull { abs(xOf(it) - event.x) } ?: return true
            // The nearer pin moves; the pins never cross
            if (abs(xOf(leftIndex) - event.x) <= abs(xOf(rightIndex) - event.x) && index <= rightIndex) leftIndex = index
            else if (index >= leftIndex) rightIndex = index
            invalidate()
            listener?.onRangeChangeListener(this, leftIndex, rightIndex, leftPinValue, rightPinValue)
        }
        return true
    }

    /**
     * Draws only the track, the span between the pins and two plain circles, unlike
     * MaterialRangeBar, which also draws tick marks and pins labelled with their values.
     */
    override fun onDraw(canvas: Canvas) {
        val y = height / 2f
        paint.strokeWidth = pinRadius / 3
        paint.color = Color.LTGRAY
        canvas.drawLine(xOf(0), y, xOf(tickCount - 1), y, paint)
        paint.color = if (isRangeBarEnabled) Color.rgb(0, 121, 107) else Color.GRAY
        canvas.drawLine(xOf(leftIndex), y, xOf(rightIndex), y, paint)
        canvas.drawCircle(xOf(leftIndex), y, pinRadius, paint)
        canvas.drawCircle(xOf(rightIndex), y, pinRadius, paint)
    }
}
