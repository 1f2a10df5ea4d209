package pl.norririo.framework.treespot_quest_framework.repository

import io.reactivex.Single

import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame

/** Keeps the player's plays of games. */
interface PlayGameRepository {
    fun saveQuestPlayGame(questPlayGame: QuestPlayGame): Single<QuestPlayGame>
    fun removeQuestPlayGame(questPlayGame: QuestPlayGame) = removeQuestPlayGame(questPlayGame.id)
    fun removeQuestPlayGame(id: Int)
    fun removeQuestPlayGameByQuestGameId(id: Int)
    fun updateQuestPlayGame(questPlayGame: QuestPlayGame)

    /** The play of the game, null when it has not been played. */
    fun findQuestPlayGameByQuestGameId(id: Int): QuestPlayGame?
}
