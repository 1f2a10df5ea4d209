/*
 * Defines the results a profile load can produce and how each one updates the screen state. Every
 * toViewState copies the previous state and changes only some fields. Loading and Failure toggle
 * just the loading and error flags, so data from an earlier Load stays visible while a reload runs
 * or fails. Load fills in every profile field.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile

import pl.norririo.framework.treespot_quest_user_account.ranking.UserRanking
import pl.norririo.library.mvvm.architecture.result.ViewResult

sealed class UserProfileViewResult: ViewResult<UserProfileViewState> {

    object Loading: UserProfileViewResult() {
        override fun toViewState(lastState: UserProfileViewState): UserProfileViewState {
            return lastState.copy(isLoading = true, showError = false)
        }
    }

    object Failure: UserProfileViewResult() {
        override fun toViewState(lastState: UserProfileViewState): UserProfileViewState {
            return lastState.copy(isLoading = false, showError = true)
        }
    }

    class Load(
        private val userName: String?,
        private val levelName: String?,
        private val nextLevelName: String?,
        private val levelId: Int,
        private val missingPoints: Int?,
        private val userRanking: UserRanking
    ): UserProfileViewResult() {

        /**
         * Nullable names and missingPoints are copied as given, so a missing level shows as null.
         * levelId is 0 when the view model found no matching level. Points come from the ranking's
         * score, while the level was picked from questFinished.
         */
        override fun toViewState(lastState: UserProfileViewState): UserProfileViewState {
            return lastState.copy(
                isLoading = false,
                showError = false,
                userName = userName,
                points = userRanking.score,
                ranking = userRanking.rank,
                levelId = levelId,
                levelName = levelName,
                nextLevelName = nextLevelName,
                missingPoints = missingPoints,
                finishedGames = userRanking.questFinished,
                gameTime = userRanking.timePlay,
                solvedTasks = userRanking.tasksSolved,
                usedHints = userRanking.helpUsed,
                filledPasswords = userRanking.filledPassword,
            )
        }
    }
}
