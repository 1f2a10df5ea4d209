/*
 * Holds a user's ranking statistics with zero defaults already applied; only rank stays nullable.
 */
package pl.norririo.framework.treespot_quest_user_account.ranking

import pl.norririo.library.units_library.time.Second

data class UserRanking(
    val score: Int,
    val helpUsed: Int,
    val filledPassword: Int,
    val timePlay: Second,
    val questFinished: Int,
    val tasksSolved: Int,
    val rank : Int?
)
