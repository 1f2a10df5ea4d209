/*
 * Implements the account requests by handing each Retrofit call from UserAccountApi to a matching
 * QuestResponseFactory subclass, which runs it and turns the outcome into a typed response. Each
 * request object supplies only its requestMap as the multipart parts.
 */
package pl.norririo.framework.treespot_quest_user_account.network

import pl.norririo.framework.treespot_quest_user_account.ranking.RankingResponse
import pl.norririo.framework.treespot_quest_user_account.ranking.RankingResponseFactory
import pl.norririo.framework.treespot_quest_user_account.ranking.UserRankingRequest
import pl.norririo.framework.treespot_quest_user_account.ranking.UserRankingResponse
import pl.norririo.framework.treespot_quest_user_account.ranking.UserRankingResponseFactory
import pl.norririo.framework.treespot_quest_user_account.signIn.SignInRequest
import pl.norririo.framework.treespot_quest_user_account.signIn.SignInResponse
import pl.norririo.framework.treespot_quest_user_account.signIn.SignInResponseFactory
import pl.norririo.framework.treespot_quest_user_account.signUp.SignUpRequest
import pl.norririo.framework.treespot_quest_user_account.signUp.SignUpResponse
import pl.norririo.framework.treespot_quest_user_account.signUp.SignUpResponseFactory

/**
 * Each method builds a fresh factory per call, so no parsing state is shared between requests; the
 * lambda is invoked only inside executeAndParseCall, which runs the Call synchronously with
 * execute() on the caller's thread.
 */
class RetrofitUserAccountNetworking(
    private val userAccountApi: UserAccountApi
) : UserAccountNetworking {

    override suspend fun signIn(signInRequest: SignInRequest): SignInResponse = SignInResponseFactory()
        .executeAndParseCall { userAccountApi.signIn(signInRequest.requestMap) }

    override suspend fun signUp(signUpRequest: SignUpRequest): SignUpResponse = SignUpResponseFactory()
        .executeAndParseCall { userAccountApi.signUp(signUpRequest.requestMap) }

    /**
     * Ranking takes no request object and sends no parts, matching the bodiless POST declared in
     * UserAccountApi.
     */
    override suspend fun getRanking(): RankingResponse = RankingResponseFactory()
        .executeAndParseCall { userAccountApi.getRanking() }

    override suspend fun getUserRanking(userRankingRequest: UserRankingRequest): UserRankingResponse = UserRankingResponseFactory()
        .executeAndParseCall { userAccountApi.getUserRanking(userRankingRequest.requestMap) }
}
