package pl.norririo.library.audio_manager_library.service

import android.Manifest
import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import androidx.core.content.ContextCompat
import org.koin.android.ext.android.get
import pl.norririo.library.audio_manager_library.manager.AudioguideManager

/**
 * Follows the user's location while the audio guide is open: each fix goes to the audio guide's
 * manager, and coming within [ARRIVAL_DISTANCE_METERS] of the active trip's current place (in the
 * order the service was started with) is reported once per place.
 */
class AudioGuideLocationService : Service(), LocationListener {

    private val manager: AudioguideManager by lazy { get<AudioguideManager>() }
    private var reachedItemId: Int? = null

    override fun onBind(intent: Intent?): IBinder? = null

    @SuppressLint("MissingPermission")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        (intent?.getSerializableExtra(ORDER_TYPE) as? AudioGuideOrderType)?.let { manager.orderType = it }
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        locationManager.removeUpdates(this)
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.getProviders(true).filter { it != LocationManager.PASSIVE_PROVIDER }.forEach {
                locationManager.requestLocationUpdates(it, UPDATE_INTERVAL_MILLIS, 0f, this, Looper.getMainLooper())
            }
        }
        return START_NOT_STICKY
    }

    override fun onLocationChanged(location: Location) {
        manager.userLocation.accept(location)
        val trip = manager.ActiveTripManager(AudioGuidePreferences.getActiveTripId())
        val place = trip.getCurrentPlace() ?: return
        val distance = manager.distanceTo(place) ?: return
        if (distance <= ARRIVAL_DISTANCE_METERS && place.itemId != reachedItemId) {
            reachedItemId = place.itemId
            trip.reached(place)
        }
    }

    // Before API 30 these have no default bodies.
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
    override fun onProviderEnabled(provider: String) {}
    override fun onProviderDisabled(provider: String) {}

    override fun onDestroy() {
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(this)
        super.onDestroy()
    }

    companion object {
        /** A place counts as reached this close, as the quest game's default distance to a task's place. */
        const val ARRIVAL_DISTANCE_METERS = 30f
        private const val UPDATE_INTERVAL_MILLIS = 5000L
        private const val ORDER_TYPE = "audio_guide_order_type"

        fun startService(context: Context, orderType: AudioGuideOrderType) {
            context.startService(Intent(context, AudioGuideLocationService::class.java).putExtra(ORDER_TYPE, orderType))
        }

        fun stopService(context: Context) {
            context.stopService(Intent(context, AudioGuideLocationService::class.java))
        }
    }
}
