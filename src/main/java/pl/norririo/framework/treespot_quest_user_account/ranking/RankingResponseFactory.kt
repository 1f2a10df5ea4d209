/*
 * Overrides the QuestResponseFactory hooks to turn each kind of response outcome into a
 * RankingResponse. Only the success path reads its JSON; the failure path and the server-error
 * path discard their body.
 */
package pl.norririo.framework.treespot_quest_user_account.ranking

import com.squareup.moshi.Moshi
import pl.norririo.framework.treespot_quest_user_account.network.factory.QuestResponseFactory
import pl.norririo.library.mvvm.architecture.error.RequestFailure

class RankingResponseFactory : QuestResponseFactory<RankingResponse>() {

    override fun createSuccessResponse(json: String): RankingResponse {
        // Builds a new Moshi instance on each call; a body of JSON null returns null here, so the
        // !! on the next line throws NullPointerException.
        val ranking = Moshi.Builder().build().adapter(RankingResponseApi::class.java).fromJson(json)

        return RankingResponse.Success(ranking!!.ranking)
    }

    override fun createFailureResponse(json: String): RankingResponse {
        // Every failure body gives back the same singleton, whatever it contains.
        return RankingResponse.Failure
    }

    override fun createRequestError(failure: RequestFailure): RankingResponse {
        return RankingResponse.ServerError(failure)
    }

    override fun createServerError(errorJson: String): RankingResponse {
        // Drops errorJson and wraps a new IllegalStateException, so callers cannot tell a server
        // error from a request error.
        return RankingResponse.ServerError(RequestFailure(IllegalStateException()))
    }
}
