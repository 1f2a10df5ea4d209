/*
 * Wraps the token in a one-entry map of multipart/form-data RequestBody parts, keyed "token".
 */
package pl.norririo.framework.treespot_quest_user_account.ranking

import okhttp3.MediaType
import okhttp3.RequestBody

class UserRankingRequest(
    private val token: String
) {

    /**
     * Lazy, so the body is built on first access and the same map is reused after that.
     */
    val requestMap by lazy {
        mapOf(Pair("token", token))
            .mapValues {
                RequestBody.create(MediaType.parse("multipart/form-data"), it.value)
            }
    }
}
