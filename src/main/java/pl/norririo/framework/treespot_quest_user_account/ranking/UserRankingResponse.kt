/*
 * Sealed outcome of a ranking request: a parsed ranking, a failure with no detail, or a request
 * failure.
 */
package pl.norririo.framework.treespot_quest_user_account.ranking

import pl.norririo.library.mvvm.architecture.error.RequestFailure

sealed class UserRankingResponse {

    class Success(val userRanking: UserRanking): UserRankingResponse()

    object Failure: UserRankingResponse()

    data class ServerError(val requestFailure: RequestFailure): UserRankingResponse()
}
