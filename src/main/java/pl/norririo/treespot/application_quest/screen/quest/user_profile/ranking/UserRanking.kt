/*
 * One ranking row, where isUser marks the signed-in user's own entry.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile.ranking

import pl.norririo.library.baseEntity.Entity

data class UserRanking(
    val login: String,
    val score: Int,
    val no: Int,
    val isUser: Boolean
) : Entity(UserRanking.id) {

    /**
     * Entity receives the shared counter before this increment, so ids start at 0.
     */
    init {
        UserRanking.id++
    }

    companion object{
        var id = 0
    }
}
