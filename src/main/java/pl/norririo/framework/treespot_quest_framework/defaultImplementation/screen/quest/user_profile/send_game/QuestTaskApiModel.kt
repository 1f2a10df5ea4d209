/*
 * Per-task part of the quest payload.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.send_game

import pl.norririo.framework.treespot_quest_user_account.signIn.model.QuestTaskModel

class QuestTaskApiModel(
    val a: List<String>,
    val tid: Int,
    val so: Int,
    val sk: Int
) {
    /**
     * Only the value 1 counts as true for so and sk; 0 or any other number, such as 2, gives
     * false.
     */
    fun convert(): QuestTaskModel {
        return QuestTaskModel(
            taskId = tid,
            answers = a,
            isSolved = so == 1,
            isSkipped = sk == 1
        )
    }
}
