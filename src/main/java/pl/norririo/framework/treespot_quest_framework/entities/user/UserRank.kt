/*
 * Result of the user-rank request: a status string and a nullable rank.
 */
package pl.norririo.framework.treespot_quest_framework.entities.user

data class UserRank(
    val status: String,
    val rank: Int?
)
