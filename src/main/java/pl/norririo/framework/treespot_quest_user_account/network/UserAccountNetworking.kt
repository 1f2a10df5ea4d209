/*
 * Defines the suspend contract callers use for account and ranking requests, keeping Retrofit
 * types out of their code. In the Retrofit implementation, HTTP errors and thrown exceptions come
 * back as the response type instead of being thrown.
 */
package pl.norririo.framework.treespot_quest_user_account.network

import pl.norririo.framework.treespot_quest_user_account.ranking.RankingResponse
import pl.norririo.framework.treespot_quest_user_account.ranking.UserRankingRequest
import pl.norririo.framework.treespot_quest_user_account.ranking.UserRankingResponse
import pl.norririo.framework.treespot_quest_user_account.signIn.SignInRequest
import pl.norririo.framework.treespot_quest_user_account.signIn.SignInResponse
import pl.norririo.framework.treespot_quest_user_account.signUp.SignUpRequest
import pl.norririo.framework.treespot_quest_user_account.signUp.SignUpResponse

interface UserAccountNetworking {

    suspend fun signIn(signInRequest: SignInRequest): SignInResponse

    suspend fun signUp(signUpRequest: SignUpRequest): SignUpResponse

    suspend fun getRanking(): RankingResponse

    suspend fun getUserRanking(userRankingRequest: UserRankingRequest): UserRankingResponse
}
