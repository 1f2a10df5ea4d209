/*
 * Maps the guide's menu entries and action tags to the screens an app opens. Each handler is an
 * open property that does nothing by default, so a subclass overrides only the entries it has.
 * initCustomViews wires the menu views to those handlers, and invoke routes tags to the same ones.
 */
package pl.norririo.framework.treespot_framework.navigationDrawer

import android.content.Context
import android.os.Bundle
import android.view.View
import pl.norririo.framework.core_treespot_framework.navigationDrawer.ActionTag
import pl.norririo.framework.core_treespot_framework.navigationDrawer.ApplicationTags
import pl.norririo.framework.core_treespot_framework.navigationDrawer.ProjectNavigator
import pl.norririo.framework.treespot_framework.R

/**
 * The guide's navigator: an app says what each menu entry opens, and the framework's tags open the
 * same screens as those entries.
 */
open class TreespotNavigator(val introActivityClass: Class<*>) : ProjectNavigator {
    open val onEventClick: (Context) -> Unit = {}
    open val onTripClick: (Context) -> Unit = {}
    open val onPlaceClick: (Context) -> Unit = {}
    open val onMapClick: (Context) -> Unit = {}
    open val onPlannerClick: (Context) -> Unit = {}
    open val onAboutClick: (Context) -> Unit = {}
    open val onSettingsClick: (Context) -> Unit = {}
    open val onPolicyPrivacyClick: (Context) -> Unit = {}

    /** Sets up the menu's entries, and an app's own views, in a screen's layout. */
    open fun initCustomViews(context: Context, activityView: View, clear: Boolean) {
        // Each entry is looked up by id, and entries missing from the layout are skipped by the
        // null check, so one layout need not hold all eight.
        listOf(
            R.id.menu_events to onEventClick, R.id.menu_trips to onTripClick, R.id.menu_places to onPlaceClick,
            R.id.menu_map to onMapClick, R.id.menu_planner to onPlannerClick, R.id.menu_about to onAboutClick,
            R.id.menu_settings to onSettingsClick, R.id.menu_privacy to onPolicyPrivacyClick
        ).forEach { (id, open) -> activityView.findViewById<View>(id)?.setOnClickListener { open(context) } }
    }

    /**
     * Only these four tags open anything; any other tag does nothing.
     */
    override fun invoke(context: Context, tag: ActionTag, bundle: Bundle?) {
        when (tag) {
            TreespotTags.placeTag -> onPlaceClick(context)
            TreespotTags.tripTag -> onTripClick(context)
            ApplicationTags.aboutAppTag -> onAboutClick(context)
            ApplicationTags.policyPrivacyTag -> onPolicyPrivacyClick(context)
        }
    }
}
