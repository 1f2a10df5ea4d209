package pl.norririo.framework.treespot_quest_user_account.signIn.model.api

import pl.norririo.framework.treespot_quest_user_account.signIn.model.QuestTaskModel

// Property names mirror the short keys of the API payload.
class QuestTaskApiModel(
    val a: List<String>,
    val tid: Int,
    val so: Int,
    val sk: Int
){
    /**
     * so and sk are flags where only exactly 1 means true; 0, 2 or negatives give false.
     */
    fun convert(): QuestTaskModel{
        return QuestTaskModel(
            taskId = tid,
            answers = a,
            isSolved = so == 1,
            isSkipped = sk == 1
        )
    }
}
