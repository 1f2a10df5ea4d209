/*
 * Maps a raw quest record from the sign-in payload onto QuestModel, converting the whole nested
 * tree of games and tasks in one call.
 */
package pl.norririo.framework.treespot_quest_user_account.signIn.model.api

import pl.norririo.framework.treespot_quest_user_account.signIn.model.QuestModel
import pl.norririo.library.units_library.time.Second

// Property names mirror the short keys of the API payload.
class QuestApiModel(
    val ts: Long,
    val te: Long,
    val lang: String,
    val q: Int,
    val p: String,
    val g: List<QuestGameApiModel>
) {
    /**
     * Games keep their payload order; an empty g gives a quest with no games.
     */
    fun convert(): QuestModel {
        return QuestModel(
            questId = q,
            startTime = Second(ts),
            endTime = Second(te),
            lang = lang,
            password = p,
            games = g.map { it.convert() }
        )
    }
}
