/*
 * Upload payload for one quest play, with short field names; convert turns it back into a
 * QuestModel, wrapping ts and te in Second and converting each game in g.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.send_game

import pl.norririo.framework.treespot_quest_user_account.signIn.model.QuestModel
import pl.norririo.library.units_library.time.Second

class QuestApiModel(
    val ts: Long,
    val te: Long,
    val lang: String,
    val q: Int,
    val p: String,
    val g: List<QuestGameApiModel>
) {

    fun convert(): QuestModel {
        return QuestModel(
            questId = q,
            startTime = Second(ts),
            endTime = Second(te),
            lang = lang,
            password = p,
            games = g.map(QuestGameApiModel::convert)
        )
    }
}
