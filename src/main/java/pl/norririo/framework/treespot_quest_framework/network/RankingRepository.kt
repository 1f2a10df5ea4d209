/*
 * Sends ranking requests to the content server: fetching a user's rank and saving game data. Each
 * public call turns its string fields into multipart parts through prepareRequestMap and hands
 * them to the Retrofit API. It returns a Single that runs the request on the io scheduler once
 * subscribed.
 */
package pl.norririo.framework.treespot_quest_framework.network

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import pl.norririo.framework.core_database.staticFactory.createDefaultRetrofit
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_quest_framework.entities.user.UserRank
import pl.norririo.framework.treespot_quest_framework.network.model.SubmitResponse
import retrofit2.Retrofit

class RankingRepository {

    /**
     * Kotlin initialises properties in declaration order, so retrofit must stay above api, which
     * is created from it.
     */
    val retrofit: Retrofit = createDefaultRetrofit(BaseTreespotApplication.ContentServer.baseUrl)
    val api: RankingRxApi = retrofit.create(RankingRxApi::class.java)

    fun loadUserRank(token: String): Single<UserRank> {
        val servicePost = prepareRequestMap(listOf(
            "token" to token
        ))
        return api.userRank(servicePost).subscribeOn(Schedulers.io())
    }

    fun saveGame(token: String, data: String): Single<SubmitResponse> {
        val servicePost = prepareRequestMap(listOf(
            "token" to token,
            "data" to data
        ))
        return api.saveGame(servicePost).subscribeOn(Schedulers.io())
    }

    /**
     * Each pair becomes one part named by its key, with the string as the body; a repeated key
     * keeps only its last value.
     */
    private fun prepareRequestMap(sendValues: List<Pair<String, String>>): Map<String, RequestBody> {
        val servicePost = HashMap<String, RequestBody>()
        sendValues.forEach {
            servicePost[it.first] = RequestBody.create(MediaType.parse("multipart/form-data"), it.second)
        }
        return servicePost
    }
}
