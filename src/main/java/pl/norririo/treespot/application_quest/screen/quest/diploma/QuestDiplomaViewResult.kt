/*
 * Defines the three outcomes of loading a diploma and how each one rewrites the previous view
 * state. Loading and Failure only change the loading and error flags and keep any earlier quest
 * data. Success clears both flags and builds a new QuestData from the full quest result.
 */
package pl.norririo.treespot.application_quest.screen.quest.diploma

import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.diploma.FullQuestResult
import pl.norririo.library.mvvm.architecture.result.ViewResult

sealed class QuestDiplomaViewResult : ViewResult<QuestDiplomaViewState> {

    object Loading : QuestDiplomaViewResult() {
        override fun toViewState(lastState: QuestDiplomaViewState): QuestDiplomaViewState {
            return lastState.copy(isLoading = true, showError = false)
        }
    }

    object Failure : QuestDiplomaViewResult() {
        override fun toViewState(lastState: QuestDiplomaViewState): QuestDiplomaViewState {
            return lastState.copy(isLoading = false, showError = true)
        }
    }

    class Success(
        private val fullQuestResult: FullQuestResult
    ) : QuestDiplomaViewResult() {
        override fun toViewState(lastState: QuestDiplomaViewState): QuestDiplomaViewState {
            val score = fullQuestResult.gamesInQuest.sumOf { it.score }
            val maxScore = fullQuestResult.gamesInQuest.sumOf { it.maxTasksScore }
            // Sums scoreGame over playGamesInQuest only; for example, 10 and 15 give 25, and an
            // empty list gives 0.
            val userPoints = fullQuestResult.playGamesInQuest.sumOf { it.scoreGame }
            // The same sum over allPlayGames, shown as totalPoints.
            val maxPoints = fullQuestResult.allPlayGames.sumOf { it.scoreGame }
            // Elapsed play time is the end time minus the start time, using the Second unit's
            // minus.
            val time =
                fullQuestResult.questPlay.timeEnd.minus(fullQuestResult.questPlay.timeStart)
            return lastState.copy(
                isLoading = false,
                showError = false,
                questData = QuestData(
                    questTitle = fullQuestResult.quest.name,
                    userName = fullQuestResult.questPlay.diploma,
                    questUserPoints = userPoints,
                    questTotalPoints = score + maxScore,
                    totalPoints = maxPoints,
                    gameTime = time,
                    questId = fullQuestResult.quest.id,
                )
            )
        }
    }
}
