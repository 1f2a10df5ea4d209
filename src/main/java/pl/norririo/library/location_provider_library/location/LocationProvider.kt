package pl.norririo.library.location_provider_library.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.location.LocationRequest
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import pl.norririo.library.location_provider_library.permission.PermissionManager

/**
 * Streams the user's location from the enabled LocationManager providers once the location
 * permission is granted, no more often than the request's fastest interval. A refusal gives
 * NoLocation. Each state is also kept as LastLocation.lastUserLocation.
 */
class LocationProvider(private val activity: FragmentActivity) {

    fun observeLocation(request: LocationRequest): Observable<LocationState> =
        PermissionManager(activity).locationPermission
            .switchMap { granted -> if (granted) updates(request) else Observable.just(LocationState.NoLocation) }
            .doOnNext { LastLocation.lastUserLocation = it }

    @SuppressLint("MissingPermission")
    private fun updates(request: LocationRequest) = Observable.create<LocationState> { emitter ->
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // All four methods are implemented: before API 30 they have no default bodies.
        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) = emitter.onNext(LocationState.Success(location))
            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
            override fun onProviderEnabled(provider: String) {}
            override fun onProviderDisabled(provider: String) {}
        }
        manager.getProviders(true).filter { it != LocationManager.PASSIVE_PROVIDER }.forEach {
            manager.requestLocationUpdates(it, request.minUpdateIntervalMillis, 0f, listener, Looper.getMainLooper())
        }
        emitter.setCancellable { manager.removeUpdates(listener) }
    }.subscribeOn(AndroidSchedulers.mainThread())
}
