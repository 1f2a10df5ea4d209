/*
 * Holds the four sign-up form values and turns them, on first access, into request bodies keyed by
 * field name.
 */
package pl.norririo.framework.treespot_quest_user_account.signUp

import okhttp3.MediaType
import okhttp3.RequestBody

class SignUpRequest(
  private val login: String,
  private val password: String,
  private val confirmPassword: String,
  private val email: String
) {
  /**Form fields as multipart/form-data request bodies, keyed by field name.*/
  val requestMap by lazy {
    buildMap<String, String> {
      put("login", login)
      put("password", password)
      put("confirmPassword", confirmPassword)
      put("email", email)
    }.mapValues {
      // The media type is parsed again for each of the four entries, and each value becomes its
      // own body.
      val mediaType = MediaType.parse("multipart/form-data")

      RequestBody.create(mediaType, it.value)
    }
  }
}
