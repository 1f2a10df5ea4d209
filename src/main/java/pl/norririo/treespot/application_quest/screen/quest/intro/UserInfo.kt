package pl.norririo.treespot.application_quest.screen.quest.intro

/**
 * A data class that holds information about user profile for the quest intro screen.
 */
data class UserInfo(
    val level: Int,
    val points: Int,
    val progress: Float,
    val missingPoints: Int?
)
