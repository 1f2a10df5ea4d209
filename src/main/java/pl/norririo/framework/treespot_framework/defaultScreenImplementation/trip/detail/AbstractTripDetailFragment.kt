/*
 * Puts the map and content child fragments into their containers and asks viewModel to load the
 * trip whose id the arguments hold. The children are added only on a first creation; after a
 * restore, childFragmentManager brings them back itself. The load is requested on every view
 * creation, so the children, which observe the same trip, get it again after a restore.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail

import android.os.Bundle
import android.view.View
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.core_treespot_framework.extensions.getItemId
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemDetailViewModel
import pl.norririo.framework.treespot_framework.entities.Trip
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem

/**
 * A trip's screen: loads the trip that the arguments name, with its map in the main view's
 * trip_detail_map_container and its content in the sliding panel's trip_detail_content_container.
 * Both children get the screen's arguments.
 */
abstract class AbstractTripDetailFragment<I : AbstractSimpleItem, T : AbstractSimpleItem> : AbstractPostFragment() {
    abstract val viewModel: AbstractItemDetailViewModel<Trip>
    open val coreInflater: CoreInflater by lazy { CoreInflater(requireContext()) }
    abstract var tripDetailContentFragment: AbstractTripDetailContentFragment
    abstract var tripDetailMapFragment: AbstractTripDetailMapFragment<I, T>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // savedInstanceState is null only on a first creation. Replacing the children again after
        // a restore would stack new instances over the restored ones.
        if (savedInstanceState == null) {
            // Both children get the same Bundle before the transaction commits, so each can read
            // the trip id and tasks.
            tripDetailMapFragment.arguments = arguments
            tripDetailContentFragment.arguments = arguments
            childFragmentManager.beginTransaction()
                .replace(R.id.trip_detail_map_container, tripDetailMapFragment)
                .replace(R.id.trip_detail_content_container, tripDetailContentFragment)
                .commit()
        }
        // requireArguments throws when the screen was started without arguments.
        viewModel.loadItem(requireArguments().getItemId())
    }
}
