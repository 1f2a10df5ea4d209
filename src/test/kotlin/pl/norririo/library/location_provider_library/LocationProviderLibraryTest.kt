/*
 * Robolectric tests of the location library on a FragmentActivity that is built and set up for
 * each test instance. They grant or deny the camera permission and watch what PermissionManager
 * emits. They feed a simulated GPS fix through the shadow LocationManager and check the emitted
 * state and LastLocation. They also check how isTheSameLocation treats nearby fixes and
 * NoLocation.
 */
package pl.norririo.library.location_provider_library

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.location.Location
import android.location.LocationManager
import android.os.Looper.getMainLooper
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.location.LocationRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.norririo.library.location_provider_library.extensions.isTheSameLocation
import pl.norririo.library.location_provider_library.location.LastLocation
import pl.norririo.library.location_provider_library.location.LocationProvider
import pl.norririo.library.location_provider_library.location.LocationState
import pl.norririo.library.location_provider_library.permission.PermissionManager

@RunWith(RobolectricTestRunner::class)
class LocationProviderLibraryTest {
    /**
     * JUnit creates a new test instance for each test, so each test has its own activity.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /**
     * The longitude is fixed, so two fixes differ only in latitude.
     */
    private fun fix(latitude: Double) = Location(LocationManager.GPS_PROVIDER).also {
        it.latitude = latitude
        it.longitude = 17.72
    }

    @Test
    fun grantedCameraPermissionEmitsTrue() {
        // With the permission granted beforehand, idling the main looper is enough for true to be
        // emitted and the stream to complete.
        shadowOf(activity.application).grantPermissions(CAMERA)
        val result = PermissionManager(activity).cameraPermission.test()
        shadowOf(getMainLooper()).idle()
        result.assertValues(true).assertComplete()
    }

    @Test
    fun refusedCameraPermissionEmitsFalse() {
        // When the permission is denied, a request for CAMERA alone must go out. The test answers
        // it by hand with PERMISSION_DENIED, after which false is emitted and the stream
        // completes.
        shadowOf(activity.application).denyPermissions(CAMERA)
        val result = PermissionManager(activity).cameraPermission.test()
        shadowOf(getMainLooper()).idle()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(CAMERA), request.requestedPermissions.toList())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_DENIED))
        result.assertValues(false).assertComplete()
    }

    @Test
    fun locationUpdatesArriveOnceLocationIsGranted() {
        shadowOf(activity.application).grantPermissions(ACCESS_FINE_LOCATION)
        // Idling before the fix lets work queued by the subscription run first; idling after it
        // delivers the fix.
        val result = LocationProvider(activity).observeLocation(LocationRequest.create()).test()
        shadowOf(getMainLooper()).idle()
        shadowOf(activity.getSystemService(LocationManager::class.java)).simulateLocation(fix(51.07))
        shadowOf(getMainLooper()).idle()
        // single() throws unless exactly one state was emitted, and it must be a Success.
        val state = result.values().single() as LocationState.Success
        assertEquals(51.07, state.location.latitude, 0.0)
        // The same state is also kept as the last user location.
        assertEquals(state, LastLocation.lastUserLocation)
    }

    @Test
    fun sameLocationToleratesJitterOnly() {
        // The allowed distance lies between the 5 m and 110 m shifts tested. Two NoLocation states
        // count as the same, but a fix and NoLocation do not.
        val here = LocationState.Success(fix(51.07))
        assertTrue(here.isTheSameLocation(LocationState.Success(fix(51.07005)))) // about 5 m
        assertFalse(here.isTheSameLocation(LocationState.Success(fix(51.071)))) // about 110 m
        assertFalse(here.isTheSameLocation(LocationState.NoLocation))
        assertTrue(LocationState.NoLocation.isTheSameLocation(LocationState.NoLocation))
    }
}
