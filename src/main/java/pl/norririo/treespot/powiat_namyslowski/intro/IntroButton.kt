/*
 * Compound view that inflates the intro_button layout into itself, then fills its image and label
 * from XML attributes.
 */
package pl.norririo.treespot.powiat_namyslowski.intro

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.jvm.JvmOverloads
import pl.norririo.treespot.powiat_namyslowski.R

class IntroButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        View.inflate(context, R.layout.intro_button, this)
        // When created from code with no attrs, the image and text keep whatever the layout
        // defines.
        attrs?.let {
            val typedArray =
                context.obtainStyledAttributes(it, R.styleable.ResidingMenuButton)
            try {
                // An attribute left unset yields null here, which clears the image or label.
                val drawable = typedArray.getDrawable(R.styleable.ResidingMenuButton_buttonImageSource)
                val text =
                    typedArray.getString(R.styleable.ResidingMenuButton_buttonText)
                this.findViewById<ImageView>(R.id.intro_drawable).setImageDrawable(drawable)
                this.findViewById<TextView>(R.id.intro_text).text = text
            } finally {
                // Recycled in finally so the TypedArray is released even if a lookup throws; it
                // must not be read after this.
                typedArray.recycle()
            }
        }
    }
}
