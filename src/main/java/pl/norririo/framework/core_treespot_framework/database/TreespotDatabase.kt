package pl.norririo.framework.core_treespot_framework.database

/** The app's databases: the guide's content and the quests. */
enum class TreespotDatabase {
    NORMAL, QUEST
}
