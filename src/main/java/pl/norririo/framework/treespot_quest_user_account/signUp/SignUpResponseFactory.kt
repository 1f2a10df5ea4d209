/*
 * Builds SignUpResponse values from raw JSON for the QuestResponseFactory base, which chooses
 * which method to call. Every parse builds a fresh Moshi adapter for SignUpApiResponse.
 */
package pl.norririo.framework.treespot_quest_user_account.signUp

import com.squareup.moshi.Moshi
import pl.norririo.framework.treespot_quest_user_account.network.factory.QuestResponseFactory
import pl.norririo.library.mvvm.architecture.error.RequestFailure

class SignUpResponseFactory : QuestResponseFactory<SignUpResponse>() {
  override fun createSuccessResponse(json: String): SignUpResponse {
    // The !! operators make a null parse result or a null token throw NullPointerException instead
    // of returning Success.
    val token = Moshi.Builder().build().adapter(SignUpApiResponse::class.java)
      .fromJson(json)!!
      .token!!
    return SignUpResponse.Success(UserAuthorization(token))
  }

  override fun createFailureResponse(json: String): SignUpResponse {
    // Per-field error lists are flattened in map order, so {"login":["a"],"email":["b","c"]} gives
    // [a, b, c]. A missing errors map gives an empty list.
    val errors = Moshi.Builder().build().adapter(SignUpApiResponse::class.java)
      .fromJson(json)!!
      .errors
      .orEmpty()
      .flatMap { it.value }
    val message = Moshi.Builder().build().adapter(SignUpApiResponse::class.java)
      .fromJson(json)!!
      .message
    return SignUpResponse.Failure(message, errors)
  }

  /**
   * The error JSON is not read; the failure wraps a bare IllegalStateException.
   */
  override fun createServerError(errorJson: String): SignUpResponse = SignUpResponse.ServerError(
    RequestFailure(
      IllegalStateException()
    )
  )

  /**
   * Request failures also become ServerError, carrying the given failure unchanged.
   */
  override fun createRequestError(failure: RequestFailure): SignUpResponse = SignUpResponse.ServerError(
    failure
  )
}
