package library.admistad.pl.map_library.Clustering

import android.content.Context
import android.content.res.Resources
import android.graphics.Color

/** Colours and sizes (in pixels) of the cluster icon: a circle with a stroke and the item count. */
class IconStyle private constructor(builder: Builder) {
    val clusterBackgroundColor = builder.clusterBackgroundColor
    val clusterStrokeColor = builder.clusterStrokeColor
    val clusterTextColor = builder.clusterTextColor
    val clusterStrokeWidth = builder.density * 2
    val clusterTextSize = builder.density * 14
    val clusterIconSize = (builder.density * 40).toInt()

    class Builder(context: Context?) {
        internal val density = (context?.resources ?: Resources.getSystem()).displayMetrics.density
        internal var clusterBackgroundColor = Color.DKGRAY
        internal var clusterStrokeColor = Color.WHITE
        internal var clusterTextColor = Color.WHITE

        fun setClusterBackgroundColor(color: Int) = apply { clusterBackgroundColor = color }

        fun setClusterStrokeColor(color: Int) = apply { clusterStrokeColor = color }

        fun setClusterTextColor(color: Int) = apply { clusterTextColor = color }

        fun build() = IconStyle(this)
    }
}
