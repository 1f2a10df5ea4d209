/*
 * Builds a trip detail screen that inflates a sliding-panel layout with a white detail toolbar and
 * hands concrete content and map fragments to its abstract parent. The view model is taken at
 * activity scope, so it is shared with other fragments of the same activity. After the view
 * exists, the toolbar back button forwards to the activity's back handling. A PlannerManager
 * subscription for this trip's id drives the planner checkbox and its click action. That
 * subscription goes into the parent's compositeDisposable.
 */
package pl.norririo.treespot.application_basic.screen.trip.detail

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView

import androidx.lifecycle.ViewModelProviders

import io.reactivex.rxkotlin.subscribeBy

import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core_treespot_framework.extensions.getItemId
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail.AbstractTripDetailContentFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail.AbstractTripDetailFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail.AbstractTripDetailMapFragment
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.framework.treespot_framework.planner.PlannerManager
import pl.norririo.framework.treespot_framework.planner.PlannerSnackbar
import pl.norririo.library.view_utils_library.loadColor
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.planner.PlannerActivity

class TripDetailFragment : AbstractTripDetailFragment<SimpleItem, SimpleTrip>() {

    /**
     * Read lazily from the activity's ViewModel store; activity!! throws if this is first read
     * before the fragment is attached.
     */
    override val viewModel: TripDetailViewModel by lazy {
        ViewModelProviders.of(activity!!).get(TripDetailViewModel::class.java)
    }

    /**
     * Lazy, so it is first built when onCreateView calls inflate. onViewCreated then reads
     * toolbarView from this same instance. requireContext throws if the fragment is detached at
     * that point.
     */
    override val coreInflater by lazy {
        CoreInflater(requireContext())
            .withSlidingPanel(R.layout.trip_detail_sliding_panel, R.layout.trip_detail_sliding_panel_content)
            .withToolbar(R.layout.toolbar_detail_white)
    }

    /**
     * Created with the fragment itself and exposed through the parent's overrides, which decide
     * where they are shown.
     */
    override var tripDetailContentFragment: AbstractTripDetailContentFragment = TripDetailContentFragment()
    override var tripDetailMapFragment: AbstractTripDetailMapFragment<SimpleItem, SimpleTrip> = TripDetailMapFragment()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val backButton =
            coreInflater.toolbarView?.findViewById<ImageView>(R.id.toolbar_back_button)
        // Safe calls mean a toolbar layout without this view gets no listener and raises no error.
        backButton?.onClick {
            activity?.onBackPressed()
        }

        var plannerIcon =
            coreInflater.toolbarView?.findViewById<CheckBox>(R.id.toolbar_planner_icon)

        // arguments!! throws if the fragment was created without an argument bundle.
        val tripId = arguments!!.getItemId()
        // Keeps the planner icon state and its click action in sync with the planner content
        val disposable =
            PlannerManager.observeItem(tripId)
                .subscribeBy(
                        onError = { throw it },
                        onNext = {
                            if (it) {
                                // Each emission sets the checkbox and replaces the previous click
                                // listener, so a click does the opposite of the last reported
                                // state. With true, the trip is in the planner and a click removes
                                // it.
                                plannerIcon?.isChecked = true
                                plannerIcon?.setOnClickListener {
                                    PlannerManager.removeFromPlanner(tripId)
                                    // Removal shows a snackbar with colorAccent as background and
                                    // granny_apple as text colour, and offers no action.
                                    PlannerSnackbar(
                                            context = context
                                    ).showRemoved(
                                            background = loadColor(
                                                    context,
                                                    R.color.colorAccent
                                            ),
                                            color = loadColor(context, R.color.granny_apple)
                                    )
                                }
                            } else {
                                plannerIcon?.isChecked = false
                                plannerIcon?.setOnClickListener {
                                    // The added snackbar has the same colours plus an action that
                                    // opens PlannerActivity with the default animation.
                                    PlannerManager.addToPlanner(tripId)
                                    PlannerSnackbar(
                                            context = context
                                    ).showAdded(
                                            background = loadColor(
                                                    context,
                                                    R.color.colorAccent
                                            ),
                                            color = loadColor(context, R.color.granny_apple),
                                            action = {
                                                context.startWithDefaultAnimation(
                                                        Intent(context, PlannerActivity::class.java)
                                                )
                                            }
                                    )
                                }
                            }
                        }
                )

        // Registering here lets the parent dispose this subscription along with its others, so the
        // checkbox listeners stop being replaced once that happens.
        compositeDisposable.add(disposable)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This is the first access to coreInflater, so the toolbar built here is the one
        // onViewCreated searches for buttons.
        return coreInflater.inflate(R.layout.fragment_container)
    }
}
