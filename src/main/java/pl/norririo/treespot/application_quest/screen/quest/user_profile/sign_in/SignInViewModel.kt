/*
 * Runs the sign-in request and turns its outcome into view states. signIn posts Loading, calls the
 * network and, on success, stores the returned quests and the login with its token before posting
 * Success. A failure becomes Failure, carrying the server's errors or a no-internet flag. Each
 * result goes into mutableResultData, and scanMap folds it into the previous SignInViewState
 * through the result's toViewState, exposed read-only as viewStateLiveData.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile.sign_in

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.launch
import pl.norririo.coroutinedispatchers.DispatcherProvider
import pl.norririo.framework.treespot_quest_framework.saver.DatabaseQuestSaver
import pl.norririo.framework.treespot_quest_user_account.QuestUserData
import pl.norririo.framework.treespot_quest_user_account.network.UserAccountNetworking
import pl.norririo.framework.treespot_quest_user_account.signIn.SignInRequest
import pl.norririo.framework.treespot_quest_user_account.signIn.SignInResponse
import pl.norririo.library.mvvm.architecture.liveData.scanMap
import pl.norririo.library.mvvm.architecture.viewModel.BaseCoroutineViewModel
import pl.norririo.library.userAccountLibrary.UserAccount

class SignInViewModel(
    private val userAccountNetworking: UserAccountNetworking,
    private val userAccount: UserAccount<QuestUserData>
) : BaseCoroutineViewModel() {

    /**
     * A MediatorLiveData can take other LiveData as sources, which scanMap needs to attach
     * mutableResultData.
     */
    private val mutableViewStateLiveData = MediatorLiveData<SignInViewState>()

    val viewStateLiveData: LiveData<SignInViewState> = mutableViewStateLiveData

    private val mutableResultData = MutableLiveData<SignInViewResult>()

    init {
        // The fold starts from a default SignInViewState, so the first result is applied to
        // defaults.
        mutableViewStateLiveData.scanMap(SignInViewState(), mutableResultData, this::mapResultToViewState)
    }

    private fun mapResultToViewState(lastState: SignInViewState, result: SignInViewResult) =
        result.toViewState(lastState)

    fun signIn(login: String, password: String) {
        launch(DispatcherProvider.IO) {
            // postValue is used because this runs on the IO dispatcher. Values posted in quick
            // succession before the main thread handles them can merge, so Loading may never be
            // rendered.
            mutableResultData.postValue(SignInViewResult.Loading)
            val response = userAccountNetworking.signIn(SignInRequest(login, password))
            val result = when (response) {
                is SignInResponse.Success -> {
                    // Quests are saved before the account is marked signed in, so they are stored
                    // by the time Success is posted.
                    DatabaseQuestSaver().convertAndSave(response.quests)
                    userAccount.signIn(QuestUserData(login, response.authorization.token))
                    SignInViewResult.Success
                }
                is SignInResponse.Failure -> SignInViewResult.Failure(response.errors, false)
                is SignInResponse.ServerError ->
                    SignInViewResult.Failure(emptyList(), response.requestFailure.noInternetConnection)
            }
            mutableResultData.postValue(result)
        }
    }
}
