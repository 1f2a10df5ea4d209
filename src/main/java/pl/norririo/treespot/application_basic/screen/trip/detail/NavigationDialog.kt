/*
 * Gives the base navigation dialog its message id, the string for navigation having started.
 */
package pl.norririo.treespot.application_basic.screen.trip.detail

import pl.norririo.framework.treespot_framework.defaultScreenImplementation.navigation.BaseNavigationDialog
import pl.norririo.treespot.application_basic.R

class NavigationDialog : BaseNavigationDialog() {
    override val messageId: Int = R.string.screens_maps_navigation_started
}
