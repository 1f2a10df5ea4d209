/*
 * Holds one ranking row (login, score, no) and counts every instance created in a shared counter.
 */
package pl.norririo.framework.treespot_quest_user_account.ranking

import pl.norririo.library.baseEntity.Entity

data class Ranking(
    val login: String,
    val score: Int,
    val no: Int
) : Entity(id) {
    init {
       // Runs after the Entity(id) argument is evaluated, so each instance is given the counter's
       // value from before this increment.
       Ranking.id++
    }

    companion object {
        var id = 0
    }
}
