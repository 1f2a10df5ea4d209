/*
 * Loads the signed-in user's ranking and quest level and exposes them as one view state for the
 * profile screen. doStart calls load, which runs on the IO dispatcher and posts Loading. It then
 * posts either a Load, built from the ranking response and the locally stored level table, or
 * Failure. The init block wires mutableResultData into viewStateLiveData, so each result is
 * applied through toViewState to the previous state, starting from a default UserProfileViewState.
 * signOut only delegates to the user account.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.launch
import pl.norririo.coroutinedispatchers.DispatcherProvider
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestLevelSqlBuilder
import pl.norririo.framework.treespot_quest_framework.repository.QuestLevelRepository
import pl.norririo.framework.treespot_quest_user_account.QuestUserData
import pl.norririo.framework.treespot_quest_user_account.network.UserAccountNetworking
import pl.norririo.framework.treespot_quest_user_account.ranking.UserRankingRequest
import pl.norririo.framework.treespot_quest_user_account.ranking.UserRankingResponse
import pl.norririo.library.mvvm.architecture.liveData.scanMap
import pl.norririo.library.mvvm.architecture.viewModel.CoroutineViewModel
import pl.norririo.library.userAccountLibrary.UserAccount
import pl.norririo.library.userAccountLibrary.UserSession
import pl.norririo.treespot.application_quest.screen.quest.intro.LevelPointsCalculator
import pl.norririo.treespot.application_quest.screen.quest.user_profile.UserProfileViewResult.Failure
import pl.norririo.treespot.application_quest.screen.quest.user_profile.UserProfileViewResult.Load
import pl.norririo.treespot.application_quest.screen.quest.user_profile.UserProfileViewResult.Loading

class UserProfileViewModel(
    private val userAccountNetworking: UserAccountNetworking,
    private val userAccount: UserAccount<QuestUserData>,
    private val questLevelRepository: QuestLevelRepository = QuestLevelRepository()
) : CoroutineViewModel() {

    /**
     * Backing state is a MediatorLiveData so it can be attached to mutableResultData in init.
     * Callers only see it through the read-only viewStateLiveData.
     */
    private val mutableViewStateLiveData = MediatorLiveData<UserProfileViewState>()
    val viewStateLiveData: LiveData<UserProfileViewState> = mutableViewStateLiveData
    /**
     * Holds the latest result. It is written from a background thread through postValue.
     */
    private val mutableResultData = MutableLiveData<UserProfileViewResult>()

    init {
        mutableViewStateLiveData.scanMap(UserProfileViewState(), mutableResultData) { state, result ->
            result.toViewState(state)
        }
    }


    var circleBgColor: Int = 0

    override fun doStart() {
        load()
    }

    fun load() {
        launch(DispatcherProvider.IO) {
            // Posted first so the screen shows loading and hides any earlier error before the
            // request starts. postValue is needed because this runs on the IO dispatcher.
            mutableResultData.postValue(Loading)
            val result = try {
                when (val userSession = userAccount.userSession) {
                    is UserSession.OnSignedIn -> {
                        // The session token is the only data sent in the ranking request.
                        val request = UserRankingRequest(userSession.userData.token)
                        when (val response = userAccountNetworking.getUserRanking(request)) {
                            is UserRankingResponse.Success -> {
                                val userRanking = response.userRanking
                                // The level is chosen by the number of finished quests, not by the
                                // score field.
                                val userScore = userRanking.questFinished
                                val levelDataList = QuestLevelSqlBuilder().withAll().buildSql().let(questLevelRepository::simpleGetAndConvertItems)
                                // With levels ordered by rising minValue, this picks the highest
                                // level already reached. With minValues 0, 5, 10 and 7 finished
                                // quests it picks the level at 5. If no level qualifies it is null
                                // and levelId falls back to 0.
                                val currentLevel = levelDataList.findLast { userScore >= it.minValue }
                                // This is the first level above the score, here the one at 10.
                                // Once the score reaches the top level, indexOfFirst returns -1
                                // and getOrNull yields null, so nextLevelName is null.
                                val nextLevel = levelDataList.indexOfFirst { it.minValue > userScore }.let(levelDataList::getOrNull)
                                val levelPointsInfo = LevelPointsCalculator(levelDataList).calculate(userScore)
                                Load(
                                    userSession.userData.login,
                                    currentLevel?.name,
                                    nextLevel?.name,
                                    currentLevel?.id ?: 0,
                                    levelPointsInfo.missingPoints,
                                    userRanking
                                )
                            }
                            // A failed request and a server error both surface as the same
                            // Failure.
                            UserRankingResponse.Failure -> Failure
                            is UserRankingResponse.ServerError -> Failure
                        }
                    }
                    is UserSession.OnSignedOut -> Failure
                }
            } catch (exception: Throwable) {
                // Any exception from the session, network or database step becomes Failure, so
                // Loading is still followed by a final result.
                Failure
            }
            mutableResultData.postValue(result)
        }
    }

    fun signOut() {
        userAccount.signOut()
    }
}
