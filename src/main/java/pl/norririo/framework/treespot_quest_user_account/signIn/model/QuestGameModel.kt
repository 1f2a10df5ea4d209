/*
 * Describes one game within a quest, with its timing, number of hints used and its tasks.
 */
package pl.norririo.framework.treespot_quest_user_account.signIn.model

import pl.norririo.library.units_library.time.Second

class QuestGameModel(
    val gameId: Int,
    val startTime: Second,
    val endTime: Second,
    val hintUsed: Int,
    val tasks: List<QuestTaskModel>
){
    /**
     * Any nonzero hint count, including a negative one, counts as help used.
     */
    fun wasHelpUsed(): Boolean {
        return hintUsed != 0
    }
}
