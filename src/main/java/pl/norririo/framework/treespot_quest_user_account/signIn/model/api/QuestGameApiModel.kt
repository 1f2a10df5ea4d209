/*
 * Maps one raw game record onto QuestGameModel, wrapping its raw timestamps in Second and
 * converting each of its tasks.
 */
package pl.norririo.framework.treespot_quest_user_account.signIn.model.api

import pl.norririo.framework.treespot_quest_user_account.signIn.model.QuestGameModel
import pl.norririo.library.units_library.time.Second

// Property names mirror the short keys of the API payload.
class QuestGameApiModel(
    val ts: Long,
    val g: Int,
    val te: Long,
    val h: Int,
    val t: List<QuestTaskApiModel>
) {
    /**
     * The hint count h passes through unchanged, so wasHelpUsed later reports true for any nonzero
     * value.
     */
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
