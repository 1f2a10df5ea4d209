/*
 * Drives the sign-up screen: signUp sends the form to the network layer on the IO dispatcher,
 * stores the returned token in the user account on success, and posts a SignUpViewResult. Each
 * result is combined with the previous SignUpViewState to give the state the screen observes
 * through viewStateLiveData.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile.sign_up

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import kotlinx.coroutines.launch

import pl.norririo.coroutinedispatchers.DispatcherProvider
import pl.norririo.framework.treespot_quest_user_account.QuestUserData
import pl.norririo.framework.treespot_quest_user_account.network.UserAccountNetworking
import pl.norririo.framework.treespot_quest_user_account.signUp.SignUpRequest
import pl.norririo.framework.treespot_quest_user_account.signUp.SignUpResponse
import pl.norririo.library.mvvm.architecture.liveData.scanMap
import pl.norririo.library.mvvm.architecture.viewModel.BaseCoroutineViewModel
import pl.norririo.library.userAccountLibrary.UserAccount

class SignUpViewModel(
    private val userAccountNetworking: UserAccountNetworking,
    private val userAccount: UserAccount<QuestUserData>
) : BaseCoroutineViewModel() {

    /**
     * A MediatorLiveData so scanMap can attach mutableResultData as a source; the screen sees it
     * only through the read-only viewStateLiveData.
     */
    private val mutableViewStateLiveData = MediatorLiveData<SignUpViewState>()
    val viewStateLiveData: LiveData<SignUpViewState> = mutableViewStateLiveData

    /**
     * Written only by signUp and never observed by the view directly.
     */
    private val mutableResultData = MutableLiveData<SignUpViewResult>()

    init {
        // Starts from a default SignUpViewState and pairs each new result with the last state
        // through mapResultToViewState.
        mutableViewStateLiveData.scanMap(SignUpViewState(), mutableResultData, ::mapResultToViewState)
    }

    private fun mapResultToViewState(lastState: SignUpViewState, result: SignUpViewResult): SignUpViewState {
        return result.toViewState(lastState)
    }

    fun signUp(login: String, password: String, confirmPassword: String, email: String) {
        // The block runs off the main thread, so results go out with postValue rather than
        // setValue.
        launch(DispatcherProvider.IO) {
            // Loading is posted before the request so the screen can show progress and drop errors
            // left from an earlier attempt.
            mutableResultData.postValue(SignUpViewResult.Loading)
            val request = SignUpRequest(login, password, confirmPassword, email)
            val response = userAccountNetworking.signUp(request)
            val result = when (response) {
                is SignUpResponse.Success -> {
                    // The login and token are stored as the signed-in user before Success is
                    // posted, so the session exists by the time the screen reacts.
                    userAccount.signIn(QuestUserData(login, response.authorization.token))
                    SignUpViewResult.Success
                }

                is SignUpResponse.Failure -> {
                    // The server rejected the form, so its messages are shown and the no-internet
                    // flag is cleared.
                    SignUpViewResult.Failure(
                        response.errors,
                        false
                    )
                }

                is SignUpResponse.ServerError -> {
                    // The request itself failed, so there are no form errors and
                    // noInternetConnection comes from the request failure.
                    SignUpViewResult.Failure(
                        emptyList(),
                        response.requestFailure.noInternetConnection
                    )
                }
            }

            mutableResultData.postValue(result)
        }
    }
}
