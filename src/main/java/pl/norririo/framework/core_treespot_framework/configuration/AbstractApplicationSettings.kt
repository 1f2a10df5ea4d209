package pl.norririo.framework.core_treespot_framework.configuration

import android.widget.LinearLayout
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import pl.norririo.framework.core.formatter.ValuesFormatter
import pl.norririo.framework.core_database.configuration.AbstractDatabaseSettings
import pl.norririo.framework.core_treespot_framework.imageManager.ImageSize
import pl.norririo.framework.core_treespot_framework.util.AudioMarkerIcon

/**
 * What an app sets for the framework: its version, fonts, databases, map area, placeholder and
 * first screen.
 */
abstract class AbstractApplicationSettings {
    abstract val applicationVersion: String
    abstract val fontSettings: BaseFontSettings
    abstract val backgroundTaskServiceClass: Class<*>
    abstract val valuesFormatter: ValuesFormatter
    abstract val databaseSettings: AbstractDatabaseSettings
    abstract val offlineMapsBounds: LatLngBounds
    abstract val baseCameraUpdateIngredients: Pair<LatLng, Float>
    abstract val placeHolderDrawable: Int
    abstract val introActivityClass: Class<*>
    open val menuDefaultDirection: Int = LinearLayout.VERTICAL
    abstract val audioMarkerIcon: AudioMarkerIcon
    open val defaultPhotoSize: ImageSize = ImageSize.MEDIUM
    /** The zoom levels whose map tiles the offline map keeps. */
    open val minOfflineMapsZoom: Int = 10
    open val maxOfflineMapsZoom: Int = 14
}
