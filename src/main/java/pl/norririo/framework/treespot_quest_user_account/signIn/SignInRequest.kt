/*
 * Builds the sign-in form fields lazily, wrapping the login and the password each as a
 * multipart/form-data RequestBody keyed by its field name.
 */
package pl.norririo.framework.treespot_quest_user_account.signIn

import okhttp3.MediaType
import okhttp3.RequestBody

class SignInRequest(private val login: String, private val password: String) {

    val requestMap: Map<String, RequestBody> by lazy {
        mapOf(
            "login" to login,
            "password" to password
        )
            .mapValues { RequestBody.create(MediaType.parse("multipart/form-data"), it.value) }
    }
}
