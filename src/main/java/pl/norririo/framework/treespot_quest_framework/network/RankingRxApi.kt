/*
 * Retrofit interface for two multipart POST endpoints, resolved against the base URL, where each
 * map entry becomes a named form part; @JvmSuppressWildcards stops Kotlin from giving the value
 * type a wildcard.
 */
package pl.norririo.framework.treespot_quest_framework.network

import io.reactivex.Single
import okhttp3.RequestBody
import pl.norririo.framework.treespot_quest_framework.entities.user.UserRank
import pl.norririo.framework.treespot_quest_framework.network.model.SubmitResponse
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap

interface RankingRxApi {

    @Multipart
    @POST("quest/api/save")
    fun saveGame(@PartMap map: Map<String, @JvmSuppressWildcards RequestBody>):
            Single<SubmitResponse>

    @Multipart
    @POST("quest/api/userRank")
    fun userRank(@PartMap map: Map<String, @JvmSuppressWildcards RequestBody>):
            Single<UserRank>
}
