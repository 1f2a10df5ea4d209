/*
 * Loads the ranking list and turns it into screen state. loadRanking posts Loading, then a Loaded
 * or Error RankingResult, into mutableResultData. scanMap folds each posted result onto the
 * previous RankingViewState through mapResultToViewState, and the view observes viewStateLiveData.
 * When a user is signed in, the entry whose login matches theirs is flagged and also returned
 * separately.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile.ranking

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.launch
import pl.norririo.coroutinedispatchers.DispatcherProvider
import pl.norririo.framework.treespot_quest_user_account.QuestUserData
import pl.norririo.framework.treespot_quest_user_account.network.UserAccountNetworking
import pl.norririo.framework.treespot_quest_user_account.ranking.RankingResponse
import pl.norririo.library.mvvm.architecture.error.RequestFailure
import pl.norririo.library.mvvm.architecture.liveData.scanMap
import pl.norririo.library.mvvm.architecture.viewModel.CoroutineViewModel
import pl.norririo.library.userAccountLibrary.UserAccount
import pl.norririo.library.userAccountLibrary.UserSession

class RankingViewModel(
    private val userAccountNetworking: UserAccountNetworking,
    private val userAccount: UserAccount<QuestUserData>
) : CoroutineViewModel(){

    /**
     * MediatorLiveData lets scanMap feed it from mutableResultData, while the screen sees only the
     * read-only view below.
     */
    private val mutableViewStateLiveData: MediatorLiveData<RankingViewState> = MediatorLiveData()
    val viewStateLiveData: LiveData<RankingViewState> = mutableViewStateLiveData

    private val mutableResultData = MutableLiveData<RankingResult>()

    init{
        // Starts from a default RankingViewState, and each new result is combined with the last
        // emitted state.
        mutableViewStateLiveData.scanMap(RankingViewState(), mutableResultData, ::mapResultToViewState)
    }

    private fun mapResultToViewState(lastState: RankingViewState, result: RankingResult) =
        result.toViewState(lastState)

    /**
     * Loads as soon as the view model starts, and loadRanking can also be called again to refresh.
     */
    override fun doStart(){
        loadRanking()
    }

    fun loadRanking() {
        // Runs off the main thread, hence postValue; if both posts land before the main thread
        // dispatches, observers may see only the final result.
        launch(DispatcherProvider.IO){
            mutableResultData.postValue(RankingResult.Loading)
            val result = try {
                val response = userAccountNetworking.getRanking()
                when (response) {
                    is RankingResponse.Success -> {
                        when (val userSession = userAccount.userSession) {
                            is UserSession.OnSignedIn -> {
                                val rankingList = response.ranking.map { ranking ->
                                    UserRanking(
                                        ranking.login,
                                        ranking.score,
                                        ranking.no,
                                        ranking.login == userSession.userData.login
                                    )
                                }
                                // Picks the first flagged entry, and is null when the user's login
                                // is absent from the list.
                                RankingResult.Loaded(
                                    userRanking = rankingList.firstOrNull{ it.isUser },
                                    ranking = rankingList
                                )
                            }
                            is UserSession.OnSignedOut -> {
                                // When signed out, no entry is flagged and there is no separate
                                // user row.
                                val rankingList = response.ranking.map { ranking ->
                                    UserRanking(ranking.login, ranking.score, ranking.no, false)
                                }
                                RankingResult.Loaded(
                                    userRanking = null,
                                    ranking = rankingList
                                )
                            }
                        }
                    }
                    RankingResponse.Failure -> {
                        // Failure carries no cause, so the error wraps a new
                        // IllegalStateException.
                        RankingResult.Error(requestFailure = RequestFailure(error = IllegalStateException()))
                    }
                    is RankingResponse.ServerError -> {
                        RankingResult.Error(requestFailure = response.requestFailure)
                    }
                }
            } catch (throwable: Throwable){
                // Any throwable from the call or the mapping ends as an Error result instead of
                // escaping the coroutine.
                RankingResult.Error(requestFailure = RequestFailure(throwable))
            }
            mutableResultData.postValue(result)
        }
    }
}
