/*
 * Holds the values shown on a finished quest's diploma, built by QuestDiplomaViewResult.Success
 * from the loaded result.
 */
package pl.norririo.treespot.application_quest.screen.quest.diploma

import pl.norririo.library.units_library.time.Second

data class QuestData(
    val questTitle: String,
    val userName: String,
    val questUserPoints: Int,
    val questTotalPoints: Int,
    val totalPoints: Int,
    val gameTime: Second,
    val questId: Int
)
