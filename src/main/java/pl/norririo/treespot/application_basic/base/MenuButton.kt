/*
 * Compound view that inflates the residing menu button layout and sets its icon and label from
 * buttonImageSource and buttonText. These come from the ResidingMenuButton styleable, the same
 * attribute set InfoButton reads.
 */
package pl.norririo.treespot.application_basic.base

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import pl.norririo.treespot.application_basic.R

class MenuButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.residing_menu_button, this)
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ResidingMenuButton)
            try {
                val drawable = typedArray.getDrawable(R.styleable.ResidingMenuButton_buttonImageSource)
                // An attribute left out yields null, which clears the image and leaves the label
                // empty.
                val text = typedArray.getString(R.styleable.ResidingMenuButton_buttonText)
                findViewById<ImageView>(R.id.menu_drawable).setImageDrawable(drawable)
                findViewById<TextView>(R.id.menu_text).text = text
            } finally {
                typedArray.recycle()
            }
        }
    }
}
