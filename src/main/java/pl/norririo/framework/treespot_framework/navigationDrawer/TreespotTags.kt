/*
 * Holds the action tags for the place and trip screens, which TreespotNavigator.invoke matches.
 */
package pl.norririo.framework.treespot_framework.navigationDrawer

import pl.norririo.framework.core_treespot_framework.navigationDrawer.ActionTag

object TreespotTags {
    val placeTag = ActionTag("placeTag")
    val tripTag = ActionTag("tripTag")
}
