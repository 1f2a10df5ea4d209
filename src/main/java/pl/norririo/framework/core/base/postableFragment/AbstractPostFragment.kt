package pl.norririo.framework.core.base.postableFragment

import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment
import com.google.android.gms.location.LocationRequest
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import pl.norririo.library.location_provider_library.location.LocationProvider
import pl.norririo.library.location_provider_library.location.LocationState

/**
 * A fragment that others can hand work to before its view exists: what is put in a transmitter's
 * fragmentRunnables runs once the view is created (or first laid out), and later work can run at
 * once when methodExecuted is true.
 */
abstract class AbstractPostFragment : Fragment() {

    class Transmitter(val fragment: Fragment?) {
        var methodExecuted = false
            internal set
        val fragmentRunnables: MutableList<Fragment.() -> Unit> = mutableListOf()

        internal fun execute() {
            methodExecuted = true
            val fragment = fragment ?: return
            fragmentRunnables.toList().also { fragmentRunnables.clear() }.forEach { it(fragment) }
        }
    }

    val onViewCreatedTransmitter = Transmitter(this)
    val onViewMeasuredTransmitter = Transmitter(this)

    /** Cleared when the view is destroyed. */
    val compositeDisposable = CompositeDisposable()

    /** The user's location for as long as it is observed; asks for the permission first. */
    fun observeUserLocation(request: LocationRequest = LocationRequest.create()): Observable<LocationState> =
        LocationProvider(requireActivity()).observeLocation(request)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewCreatedTransmitter.execute()
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                onViewMeasuredTransmitter.execute()
            }
        })
    }

    override fun onDestroyView() {
        compositeDisposable.clear()
        onViewCreatedTransmitter.methodExecuted = false
        onViewMeasuredTransmitter.methodExecuted = false
        super.onDestroyView()
    }
}
