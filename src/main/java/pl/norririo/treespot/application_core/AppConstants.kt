/*
 * Holds app-wide fixed values: a city slug, a store listing address, a numeric region constant and
 * one ActionTag per navigable task.
 */
package pl.norririo.treespot.application_core

import pl.norririo.framework.core_treespot_framework.navigationDrawer.ActionTag

object AppConstants {

    const val citySlug = "powiatnamyslowski"

    var GOOGLE_PLAY_STORE_LINK = "https://play.google.com/store/apps/details?id=com.example.placeholder"
        /**
         * Only code inside this object can reassign it.
         */
        private set
    const val ABOUT_REGION = 19

    val questTask = ActionTag("QuestTask")
    val introTask = ActionTag("IntroTask")
    val mapTask = ActionTag("MapTask")
    val newsTask = ActionTag("NewsTask")
    val aboutRegionTask = ActionTag("AboutRegionTask")
    val qrCodeTask = ActionTag("QrCodeTask")
    val settingsTask = ActionTag("SettingsTask")
    val plannerTask = ActionTag("PlannerTask")

}
