package pl.norririo.treespot.application_quest.screen.quest.user_profile.ranking

import pl.norririo.framework.treespot_quest_user_account.ranking.Ranking
import pl.norririo.library.baseEntity.Entity

internal data class UserRanking(
    val login: String,
    val score: Int,
    val no: Int,
    val isUser: Boolean
) : Entity(Ranking.id) {

    /**
     * Every construction, including a data-class copy, increments the shared counter.
     */
    init {
        UserRanking.id++
    }

    companion object{
        var id = 0
    }
}
