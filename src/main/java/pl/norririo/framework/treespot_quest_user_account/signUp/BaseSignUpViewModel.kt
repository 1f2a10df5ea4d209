/*
 * Runs a sign-up request in a coroutine on the IO dispatcher and reports the outcome through four
 * abstract hooks that subclasses implement. The networking layer returns one of three
 * SignUpResponse cases, and each case maps to exactly one hook. On success, the login and returned
 * token are stored through UserAccount.signIn before onSignUpSuccessful is called.
 */
package pl.norririo.framework.treespot_quest_user_account.signUp

import kotlinx.coroutines.launch
import pl.norririo.coroutinedispatchers.DispatcherProvider
import pl.norririo.framework.treespot_quest_user_account.QuestUserData
import pl.norririo.framework.treespot_quest_user_account.network.UserAccountNetworking
import pl.norririo.library.mvvm.architecture.error.RequestFailure
import pl.norririo.library.mvvm.architecture.viewModel.BaseCoroutineViewModel
import pl.norririo.library.userAccountLibrary.UserAccount

abstract class BaseSignUpViewModel(
  private val userAccountNetworking: UserAccountNetworking,
  private val userAccount: UserAccount<QuestUserData>
) : BaseCoroutineViewModel() {

  abstract fun onSignUpStarted()

  abstract fun onSignUpSuccessful()

  abstract fun onSignUpFailure(message: String?, errors: List<String>)

  abstract fun onSignUpServerError(requestFailure: RequestFailure)

  fun signUp(login: String, password: String, confirmPassword: String, email: String) {
    launch(
      DispatcherProvider.IO
    ) {
      // All hooks, including this one, run inside the coroutine launched on DispatcherProvider.IO,
      // not on the caller's thread.
      onSignUpStarted()
      val request = SignUpRequest(login, password, confirmPassword, email)
      when (val response = userAccountNetworking.signUp(request)) {
        is SignUpResponse.Success -> {
          // Signing in first means the account already holds the token when the success hook runs.
          userAccount.signIn(QuestUserData(login, response.authorization.token))
          onSignUpSuccessful()
        }
        is SignUpResponse.Failure -> onSignUpFailure(response.message, response.errors)
        is SignUpResponse.ServerError -> onSignUpServerError(response.requestFailure)
      }
    }
  }
}
