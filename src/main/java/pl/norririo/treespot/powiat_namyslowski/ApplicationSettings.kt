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
     * The first corner is south-west and the second is north-east, a box of about 0.36° latitude
     * by 0.53° longitude around the Namysłów district. The southern latitude must not exceed the
     * northern one.
     */
    override val offlineMapsBounds: LatLngBounds = LatLngBounds(
        LatLng(50.85, 17.45), LatLng(51.21, 17.98)
    )

    /**
     * The camera centre is paired with zoom level 6. This centre, the town of Namysłów
     * (51.0765, 17.7177), lies inside offlineMapsBounds.
     */
    override val baseCameraUpdateIngredients: Pair<LatLng, Float> = LatLng(51.0765, 17.7177) to 6f

    override val placeHolderDrawable: Int = R.drawable.no_photo

    override val introActivityClass: Class<*> = IntroActivity::class.java

    override val menuDefaultDirection: Int
        get() = LinearLayout.VERTICAL

    override val audioMarkerIcon: AudioMarkerIcon = AudioMarkerIcon.Icon(R.drawable.marker_audio_icon)
}
