/*
 * Per-game part of the quest payload; convert builds a QuestGameModel, reading g as the game id, h
 * as hints used and ts and te as seconds, and converting each task in t.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.send_game

import pl.norririo.framework.treespot_quest_user_account.signIn.model.QuestGameModel
import pl.norririo.library.units_library.time.Second

class QuestGameApiModel(
    val ts: Long,
    val g: Int,
    val te: Long,
    val h: Int,
    val t: List<QuestTaskApiModel>
) {
    fun convert(): QuestGameModel {
        return QuestGameModel(
            gameId = g,
            startTime = Second(ts),
            endTime = Second(te),
            hintUsed = h,
            tasks = t.map { it.convert() }
        )
    }
}
