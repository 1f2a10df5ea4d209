/*
 * Compound view that inflates an icon, an icon background and a label, and fills the icon and
 * label from the ResidingMenuButton styleable attributes declared in XML. setButtonDisabled greys
 * the icon and tints both the background and the label with the pressed-item colour. It also makes
 * the label and icon unclickable.
 */
package pl.norririo.treespot.application_basic.base

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import pl.norririo.library.view_utils_library.setTextColor as setTextColorExtension
import pl.norririo.treespot.application_basic.R

class InfoButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.info_button, this)
        // Views built in code pass no attributes, so the icon and label stay as the layout defines
        // them.
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ResidingMenuButton)
            try {
                val drawable = typedArray.getDrawable(R.styleable.ResidingMenuButton_buttonImageSource)
                val text = typedArray.getString(R.styleable.ResidingMenuButton_buttonText)
                findViewById<ImageView>(R.id.info_drawable).setImageDrawable(drawable)
                findViewById<TextView>(R.id.info_text).text = text
            } finally {
                // The finally block recycles the typed array even if reading or binding the
                // attributes throws.
                typedArray.recycle()
            }
        }
    }

    fun setButtonDisabled() {
        val drawable = findViewById<ImageView>(R.id.info_drawable)
        drawable.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.gray_active_icon))
        val drawableBackground = findViewById<ImageView>(R.id.info_drawable_background)
        drawableBackground.imageTintList =
            ColorStateList.valueOf(ContextCompat.getColor(context, R.color.suggestion_item_pressed_color))
        val text = findViewById<TextView>(R.id.info_text)
        text.setTextColorExtension(ContextCompat.getColor(context, R.color.suggestion_item_pressed_color))
        // Only the label and icon lose clickability; this container keeps its own click state and
        // listeners.
        text.isClickable = false
        drawable.isClickable = false
    }
}
