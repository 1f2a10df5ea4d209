/*
 * Runs a sign-in on DispatcherProvider.IO and reports each stage through four abstract hooks that
 * a subclass implements. signIn calls onSignInStarted first, then sends the login and password
 * through UserAccountNetworking and branches on the sealed SignInResponse. On success the returned
 * quests are saved before the account is marked signed in, and only then is onSignInSuccessful
 * called.
 */
package pl.norririo.framework.treespot_quest_user_account.signIn

import kotlinx.coroutines.launch

import pl.norririo.coroutinedispatchers.DispatcherProvider
import pl.norririo.framework.treespot_quest_user_account.QuestUserData
import pl.norririo.framework.treespot_quest_user_account.network.UserAccountNetworking
import pl.norririo.framework.treespot_quest_user_account.signIn.model.QuestSaver
import pl.norririo.library.mvvm.architecture.error.RequestFailure
import pl.norririo.library.mvvm.architecture.viewModel.BaseCoroutineViewModel
import pl.norririo.library.userAccountLibrary.UserAccount

abstract class BaseSignInViewModel(
    private val userAccountNetworking: UserAccountNetworking,
    private val userAccount: UserAccount<QuestUserData>,
    private val questSaver: QuestSaver
) : BaseCoroutineViewModel() {

    fun signIn(login: String, password: String) {
        // All four hooks are called from inside this coroutine on DispatcherProvider.IO.
        launch(DispatcherProvider.IO) {
            onSignInStarted()
            val request = SignInRequest(login, password)
            when (val response = userAccountNetworking.signIn(request)) {
                is SignInResponse.Success -> {
                    // Saving comes first, so if it throws, the account is not signed in and
                    // onSignInSuccessful is not called.
                    questSaver.convertAndSave(response.quests)
                    userAccount.signIn(QuestUserData(login, response.authorization.token))
                    onSignInSuccessful()
                }
                is SignInResponse.Failure -> onSignInFailure(response.message, response.errors)
                is SignInResponse.ServerError -> onSignInServerError(response.requestFailure)
            }
        }
    }

    abstract fun onSignInStarted()

    abstract fun onSignInSuccessful()

    abstract fun onSignInFailure(message: String?, errors: List<String>)

    abstract fun onSignInServerError(requestFailure: RequestFailure)
}
