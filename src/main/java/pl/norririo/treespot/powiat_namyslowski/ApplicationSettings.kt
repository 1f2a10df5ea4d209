package pl.norririo.treespot.powiat_namyslowski

import android.widget.LinearLayout
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import pl.norririo.framework.core.formatter.ValuesFormatter
import pl.norririo.framework.core_database.configuration.AbstractDatabaseSettings
import pl.norririo.framework.core_treespot_framework.configuration.AbstractApplicationSettings
import pl.norririo.framework.core_treespot_framework.configuration.BaseFontSettings
import pl.norririo.framework.core_treespot_framework.util.AudioMarkerIcon
import pl.norririo.framework.treespot_framework.formatter.DefaultValuesFormatter
import pl.norririo.treespot.powiat_namyslowski.intro.IntroActivity
import pl.norririo.treespot.powiat_namyslowski.service.BackgroundTaskService

object ApplicationSettings : AbstractApplicationSettings() {

    override val applicationVersion: String = "1.3.5"
    override val fontSettings: BaseFontSettings
        get() = FontSettings

    override val backgroundTaskServiceClass: Class<*> = BackgroundTaskService::class.java

    override val valuesFormatter: ValuesFormatter
        get() = DefaultValuesFormatter

    override val databaseSettings: AbstractDatabaseSettings
        get() = DatabaseSettings

    /**
     * The first corner is south-west and the second is north-east, a box of about 0.093° latitude
     * by 0.226° longitude. The southern latitude must not exceed the northern one.
     */
    override val offlineMapsBounds: LatLngBounds = LatLngBounds(
        LatLng(50.0116, 19.8564), LatLng(50.1046, 20.0828)
    )

    /**
     * The camera centre is paired with zoom level 6. This centre (50.0569, 19.9328) lies inside
     * offlineMapsBounds.
     */
    override val baseCameraUpdateIngredients: Pair<LatLng, Float> = LatLng(50.056911, 19.932790) to 6f

    override val placeHolderDrawable: Int = R.drawable.no_photo

    override val introActivityClass: Class<*> = IntroActivity::class.java

    override val menuDefaultDirection: Int
        get() = LinearLayout.VERTICAL

    override val audioMarkerIcon: AudioMarkerIcon = AudioMarkerIcon.Icon(R.drawable.marker_audio_icon)
}
