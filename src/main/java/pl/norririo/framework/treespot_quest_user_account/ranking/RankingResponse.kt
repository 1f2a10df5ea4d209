/*
 * Models the three outcomes of a ranking call: a parsed ranking list, a plain failure, or an error
 * that wraps a RequestFailure.
 */
package pl.norririo.framework.treespot_quest_user_account.ranking

import pl.norririo.library.mvvm.architecture.error.RequestFailure

sealed class RankingResponse {

    class Success(val ranking: List<Ranking>) : RankingResponse()

    object Failure : RankingResponse()

    /**
     * Used for both request errors and server errors.
     */
    data class ServerError(val requestFailure: RequestFailure) : RankingResponse()
}
