/*
 * Maps each location state in an Rx stream to a navigation message. A successful fix is converted
 * and passed to the navigation object, and the result of updatePosition becomes the message.
 */
package pl.norririo.treespot.core_framework.router.navigation

import io.reactivex.functions.Function
import pl.norririo.framework.core_treespot_framework.extensions.toLatLngAlt
import pl.norririo.framework.core_treespot_framework.router.navigation.Navigation
import pl.norririo.framework.core_treespot_framework.router.navigation.NavigationMessage
import pl.norririo.framework.core_treespot_framework.router.navigation.NavigationState
import pl.norririo.library.location_provider_library.location.LocationState

internal class LocationToNavigationMessage(
    private  val navigation: Navigation
) : Function<LocationState, NavigationMessage> {
    /**
     * Only a successful fix reaches navigation; any other state yields a default
     * WAITING_FOR_LOCATION message and leaves navigation untouched.
     */
    override fun apply(t: LocationState): NavigationMessage =

        if (t is LocationState.Success)
            /**
             * The position is converted to latitude, longitude and altitude before it reaches
             * navigation.
             */
            navigation.updatePosition(location =  t.location.toLatLngAlt())
        else NavigationMessage.createDefault(NavigationState.WAITING_FOR_LOCATION)


}
