/*
 * Turns each stage of a ranking request into the next view state by copying the last one. Fields a
 * result does not name carry over unchanged.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile.ranking

import pl.norririo.library.mvvm.architecture.error.RequestFailure
import pl.norririo.library.mvvm.architecture.result.ViewResult

sealed class RankingResult : ViewResult<RankingViewState> {

    object Loading : RankingResult() {
        /**
         * Clears the list and any error but keeps userRanking from the previous state.
         */
        override fun toViewState(lastState: RankingViewState): RankingViewState =
            lastState.copy(
                isLoading = true,
                showError = false,
                error = null,
                ranking = null
            )
    }

    class Error(private val requestFailure: RequestFailure) :
        RankingResult() {
        /**
         * Keeps the failure so the fragment can choose between the no-connection text and the
         * generic error text.
         */
        override fun toViewState(lastState: RankingViewState): RankingViewState =
            lastState.copy(
                isLoading = false,
                showError = true,
                error = requestFailure,
                ranking = null
            )
    }

    class Loaded(private val userRanking: UserRanking?, private val ranking: List<UserRanking>) :
        RankingResult() {
        /**
         * This is the only result that sets userRanking. It keeps the previous error value but
         * hides it through showError.
         */
        override fun toViewState(lastState: RankingViewState): RankingViewState =
            lastState.copy(
                isLoading = false,
                showError = false,
                userRanking = userRanking,
                ranking = ranking
            )
    }
}
