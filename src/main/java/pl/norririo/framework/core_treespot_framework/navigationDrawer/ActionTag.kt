package pl.norririo.framework.core_treespot_framework.navigationDrawer

/** Names a place in the app that the navigator can open; tags with the same name are equal. */
data class ActionTag(val name: String)
