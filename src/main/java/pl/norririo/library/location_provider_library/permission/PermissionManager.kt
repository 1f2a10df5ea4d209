package pl.norririo.library.location_provider_library.permission

import android.Manifest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.atomic.AtomicInteger

/**
 * Each stream asks for its permission when subscribed, then emits once, true when it is granted
 * (at once if it already was) and false when the user refuses, and completes.
 */
class PermissionManager(private val activity: FragmentActivity) {

    val cameraPermission: Observable<Boolean>
        get() = request(Manifest.permission.CAMERA)

    val locationPermission: Observable<Boolean>
        get() = request(Manifest.permission.ACCESS_FINE_LOCATION)

    private fun request(permission: String) = Observable.create<Boolean> { emitter ->
        val launcher = activity.activityResultRegistry.register(
            "permission_manager_${requests.incrementAndGet()}",
            ActivityResultContracts.RequestPermission()
        ) { granted ->
            emitter.onNext(granted)
            emitter.onComplete()
        }
        emitter.setCancellable { launcher.unregister() }
        launcher.launch(permission)
    }.subscribeOn(AndroidSchedulers.mainThread())

    private companion object {
        val requests = AtomicInteger()
    }
}
