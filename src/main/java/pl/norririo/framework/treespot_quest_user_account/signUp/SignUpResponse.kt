/*
 * Three outcomes of a sign-up call, matched exhaustively in BaseSignUpViewModel: a token, a
 * rejection with messages, or a request or server failure.
 */
package pl.norririo.framework.treespot_quest_user_account.signUp

import pl.norririo.library.mvvm.architecture.error.RequestFailure

sealed class SignUpResponse {

  class Success(val authorization: UserAuthorization) : SignUpResponse()
  class Failure(val message: String?, val errors: List<String>) : SignUpResponse()
  data class ServerError(val requestFailure: RequestFailure) : SignUpResponse()
}
