/*
 * Turns the JSON of each ranking request outcome into a UserRankingResponse by overriding the four
 * QuestResponseFactory hooks. Only the success hook reads its body, parsing it as UserRankingApi
 * and mapping it to a UserRanking.
 */
package pl.norririo.framework.treespot_quest_user_account.ranking

import com.squareup.moshi.Moshi

import java.io.IOException

import pl.norririo.framework.treespot_quest_user_account.network.factory.QuestResponseFactory
import pl.norririo.library.mvvm.architecture.error.RequestFailure

class UserRankingResponseFactory: QuestResponseFactory<UserRankingResponse>() {

    @Throws(IOException::class)
    override fun createSuccessResponse(json: String): UserRankingResponse {
        val moshi = Moshi.Builder().build()
        val adapter = moshi.adapter(UserRankingApi::class.java)
        val response = adapter.fromJson(json)
        // The !! throws a NullPointerException when Moshi returns null, as it does for the JSON
        // literal null.
        val userRanking = response!!.mapToUserRanking()
        return UserRankingResponse.Success(userRanking)
    }

    override fun createFailureResponse(json: String): UserRankingResponse {
        return UserRankingResponse.Failure
    }

    override fun createServerError(errorJson: String): UserRankingResponse {
        // The error body is not read, so every server error carries the same bare
        // IllegalStateException.
        return UserRankingResponse.ServerError(requestFailure = RequestFailure(IllegalStateException()))
    }

    override fun createRequestError(failure: RequestFailure): UserRankingResponse {
        return UserRankingResponse.ServerError(requestFailure = failure)
    }
}
