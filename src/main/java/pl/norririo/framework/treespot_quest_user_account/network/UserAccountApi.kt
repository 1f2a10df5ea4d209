/*
 * Declares the Retrofit POST endpoints for login, registration, the full ranking and one user's
 * rank, each returning an unparsed ResponseBody.
 */
package pl.norririo.framework.treespot_quest_user_account.network

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap

interface UserAccountApi {

    @Multipart
    @POST("quest/api/login")
    fun signIn(@PartMap map: Map<String, @JvmSuppressWildcards RequestBody>): Call<ResponseBody>

    @Multipart
    @POST("quest/api/register")
    fun signUp(@PartMap map: Map<String, @JvmSuppressWildcards RequestBody>): Call<ResponseBody>

    @POST("quest/api/ranking")
    fun getRanking(): Call<ResponseBody>

    @Multipart
    @POST("quest/api/userRank")
    fun getUserRanking(@PartMap map: Map<String, @JvmSuppressWildcards RequestBody>): Call<ResponseBody>
}
