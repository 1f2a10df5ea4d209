package library.admistad.pl.map_library.LocationButton

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageButton

/** The map's button that shows the user's location; the screen sets its image and action. */
class LocationButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageButton(context, attrs)
