/*
 * Turns three streams into one label: the full-screen state, successful location fixes and the
 * route segments are combined, and the latest of each yields the text, which is set on the main
 * thread. dispose ends the stream and takes the label off root.
 */
package pl.norririo.treespot.application_basic.screen.trip.detail

import android.content.Context
import android.location.Location
import android.view.ViewGroup
import android.widget.TextView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import pl.norririo.framework.core.viewState.FullScreenState
import pl.norririo.framework.core_treespot_framework.extensions.toDistanceStringFormat
import pl.norririo.framework.core_treespot_framework.router.segment.MapSegment
import pl.norririo.library.location_provider_library.location.LocationState

/**
 * Leads the user along the trip while its screen is in navigation (OPEN_WITHOUT_MENU): a label on
 * root shows the distance to the nearest point of the trip's route.
 */
class RouterTripDetailNavigator(
    context: Context?,
    private val root: ViewGroup,
    tripViewModel: TripDetailViewModel,
    userLocation: Observable<LocationState>,
    segmentEmitter: Observable<List<MapSegment>>
) : Disposable {
    /**
     * A null context falls back to root's own context.
     */
    private val label = TextView(context ?: root.context)
    /**
     * combineLatest emits only after each source has emitted once. Outside navigation the text is
     * empty. Otherwise it is the least straight-line distance from the fix to any point of all
     * segments, so points 120 m and 45 m away give the 45 m value, formatted. No points at all
     * also give an empty string.
     */
    private val disposable = Observable.combineLatest(
        tripViewModel.fullScreenRelay.observable.map { it == FullScreenState.OPEN_WITHOUT_MENU },
        userLocation.ofType(LocationState.Success::class.java),
        segmentEmitter
    ) { navigating: Boolean, location: LocationState.Success, segments: List<MapSegment> ->
        if (!navigating) "" else segments.flatMap { it.points }.map { point ->
            FloatArray(1).also { Location.distanceBetween(location.location.latitude, location.location.longitude, point.latitude, point.longitude, it) }[0]
        }.minOrNull()?.toDistanceStringFormat() ?: ""
    }.observeOn(AndroidSchedulers.mainThread()).subscribe { text ->
        if (label.parent == null) root.addView(label)
        label.text = text
    }

    override fun dispose() {
        disposable.dispose()
        root.removeView(label)
    }

    override fun isDisposed() = disposable.isDisposed
}
