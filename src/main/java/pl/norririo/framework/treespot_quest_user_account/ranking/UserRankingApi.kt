/*
 * Receives a user's ranking stats as nullable snake_case fields and maps them to UserRanking, with
 * zero in place of each missing number.
 */
package pl.norririo.framework.treespot_quest_user_account.ranking

import pl.norririo.library.units_library.time.Second

data class UserRankingApi(
    val score: Int?,
    val help_used: Int?,
    val filled_password: Int?,
    val time_play: Long?,
    val quest_finished: Int?,
    val tasks_solved: Int?,
    val rank: Int?
) {
    /**
     * Example: time_play 90 gives Second(90) and null gives Second(0); rank is copied as it is, so
     * a missing rank stays distinct from 0.
     */
    fun mapToUserRanking() = UserRanking(
        score = score ?: 0,
        helpUsed = help_used ?: 0,
        filledPassword = filled_password ?: 0,
        timePlay = time_play?.run(::Second) ?: Second(0),
        questFinished = quest_finished ?: 0,
        tasksSolved = tasks_solved ?: 0,
        rank = rank
    )
}
