/*
 * Immutable screen state whose all-false and null defaults are the seed the view model folds every
 * result into.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile.ranking

import pl.norririo.library.mvvm.architecture.error.RequestFailure

data class RankingViewState(
    val isLoading: Boolean = false,
    val showError: Boolean = false,
    val error: RequestFailure? = null,
    val userRanking: UserRanking? = null,
    val ranking: List<UserRanking>? = null
)
