/*
 * Chart point holding latitude, longitude and altitude, parcelable so it can be passed between
 * Android components.
 */
package library.admistad.pl.map_library.HeightProfile

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import pl.norririo.library.latlngalt.latLngAlt.LatLngAlt

/**
 * Parcelize generates the CREATOR, so lint's warning about a missing one is suppressed.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class ChartLatLngAlt(
    override val latitude: Double,
    override val longitude: Double,
    override val altitude: Double = 0.0
) : LatLngAlt, Parcelable
