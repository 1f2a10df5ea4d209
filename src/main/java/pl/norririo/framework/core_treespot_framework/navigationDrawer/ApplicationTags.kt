/*
 * Shared tags naming the about-app and privacy policy screens.
 */
package pl.norririo.framework.core_treespot_framework.navigationDrawer

object ApplicationTags {
    val aboutAppTag = ActionTag("aboutAppTag")
    val policyPrivacyTag = ActionTag("policyPrivacyTag")
}
