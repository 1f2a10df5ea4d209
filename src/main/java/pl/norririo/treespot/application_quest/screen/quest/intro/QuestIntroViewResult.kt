/*
 * Reducers for the quest intro screen state. Each result takes the previous QuestIntroViewState
 * and returns a copy that changes only the fields it names, so every other field carries over.
 * Loading and Failure drive the ranking section, and Loaded fills everything at once. LoadedQuests
 * and Account update only the quest lists or the sign-in data and leave the ranking flags alone.
 */
package pl.norririo.treespot.application_quest.screen.quest.intro

import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.library.mvvm.architecture.result.ViewResult
import pl.norririo.treespot.application_quest.screen.quest.user_profile.ranking.UserRanking

sealed class QuestIntroViewResult : ViewResult<QuestIntroViewState> {

    object Loading : QuestIntroViewResult() {
        override fun toViewState(lastState: QuestIntroViewState): QuestIntroViewState {
            // Empties the ranking so a stale list is not shown during loading, and clears any
            // earlier error.
            return lastState.copy(
                isLoadingRanking = true,
                showRankingError = false,
                ranking = listOf()
            )
        }
    }

    class Loaded(
        private val ranking: List<UserRanking>,
        private val quests: List<Quest>,
        private val startedQuests: List<Quest>,
        private val isSignedIn: Boolean,
        private val userInfo: UserInfo?,
        private val levelId: Int?
    ) : QuestIntroViewResult() {
        override fun toViewState(lastState: QuestIntroViewState): QuestIntroViewState {
            // Clears both the loading and error flags. userInfo and levelId are written as given,
            // so null values replace earlier ones.
            return lastState.copy(
                isLoadingRanking = false,
                showRankingError = false,
                ranking = ranking,
                quests = quests,
                startedQuests = startedQuests,
                isUserSignedIn = isSignedIn,
                levelId = levelId,
                userInfo = userInfo
            )
        }
    }

    /**
     * Null values keep the quests and started quests already present in the last state.
     */
    class LoadedQuests(
        private val quests: List<Quest>?,
        private val startedQuests: List<Quest>?
    ) : QuestIntroViewResult() {
        override fun toViewState(lastState: QuestIntroViewState): QuestIntroViewState {
            return lastState.copy(
                quests = quests ?: lastState.quests,
                startedQuests = startedQuests ?: lastState.startedQuests
            )
        }
    }

    class Account(
        private val isSignedIn: Boolean,
        private val userInfo: UserInfo?,
        private val levelId: Int?
    ) : QuestIntroViewResult() {
        override fun toViewState(lastState: QuestIntroViewState): QuestIntroViewState {
            // Ranking and quests are untouched. Null userInfo or levelId overwrite the stored
            // values instead of keeping them.
            return lastState.copy(
                isUserSignedIn = isSignedIn,
                levelId = levelId,
                userInfo = userInfo
            )
        }
    }

    object Failure : QuestIntroViewResult() {
        override fun toViewState(lastState: QuestIntroViewState): QuestIntroViewState {
            // Empties the ranking and shows the error. The quest lists and account data from the
            // last state are kept.
            return lastState.copy(
                isLoadingRanking = false,
                showRankingError = true,
                ranking = listOf()
            )
        }
    }
}
