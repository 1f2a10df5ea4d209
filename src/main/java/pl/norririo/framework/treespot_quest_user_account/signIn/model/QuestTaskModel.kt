/*
 * Holds one task's result: its id, the answers given, and whether it was solved or skipped.
 */
package pl.norririo.framework.treespot_quest_user_account.signIn.model

class QuestTaskModel(
    val taskId: Int,
    val answers: List<String>,
    val isSolved: Boolean,
    val isSkipped: Boolean
){
    /**
     * Rebuilt on every read; the key "skipped" differs from the property name isSkipped.
     */
    val completion: Map<String, Any>
        get() = mapOf(
            "taskId" to taskId,
            "skipped" to isSkipped,
            "isSolved" to isSolved,
            "answers" to answers,
        )

}
