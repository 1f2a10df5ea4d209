/*
 * Builds the quest intro screen's state by folding a stream of results into one view state.
 * Coroutines on the IO dispatcher do the loading and post each outcome as a QuestIntroViewResult
 * into mutableResultData with postValue. The init block wires that source through scanMap into
 * viewStateLiveData, so every result is combined with the previous state by mapResultToViewState.
 * doStart begins one full load and also subscribes to stored quest play changes and to session
 * changes, and each of these posts its own partial result.
 */
package pl.norririo.treespot.application_quest.screen.quest.intro

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.launch
import pl.norririo.coroutinedispatchers.DispatcherProvider
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestLevelSqlBuilder
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestSqlBuilder
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayConverter
import pl.norririo.framework.treespot_quest_framework.converter.QuestTaskConverter
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.framework.treespot_quest_framework.repository.QuestGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestLevelRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestTaskRepository
import pl.norririo.framework.treespot_quest_user_account.QuestUserData
import pl.norririo.framework.treespot_quest_user_account.network.UserAccountNetworking
import pl.norririo.framework.treespot_quest_user_account.ranking.RankingResponse
import pl.norririo.framework.treespot_quest_user_account.ranking.UserRankingRequest
import pl.norririo.framework.treespot_quest_user_account.ranking.UserRankingResponse
import pl.norririo.library.mvvm.architecture.liveData.observeSkipNull
import pl.norririo.library.mvvm.architecture.liveData.scanMap
import pl.norririo.library.mvvm.architecture.viewModel.CoroutineViewModel
import pl.norririo.library.userAccountLibrary.UserAccount
import pl.norririo.library.userAccountLibrary.UserSession
import pl.norririo.treespot.application_quest.screen.quest.user_profile.ranking.UserRanking

/**
 * Only the networking client and the user account must be passed in; the repositories default to
 * freshly built instances backed by QuestDatabaseManager.
 */
class QuestIntroViewModel(
    private val userAccountNetworking: UserAccountNetworking,
    private val userAccount: UserAccount<QuestUserData>,
    private val repository: QuestRepository = QuestRepository(
        QuestGameRepository(
            QuestTaskRepository(
                converter = QuestTaskConverter()
            )
        )
    ),
    private val questPlayRepository: QuestPlayRepository = QuestPlayRepository(
        databaseManager = QuestDatabaseManager,
        questPlayConverter = QuestPlayConverter()
    ),
    private val questLevelRepository: QuestLevelRepository = QuestLevelRepository()
) : CoroutineViewModel() {

    private val mutableViewStateLiveData = MediatorLiveData<QuestIntroViewState>()
    val viewStateLiveData: LiveData<QuestIntroViewState> = mutableViewStateLiveData

    /**
     * Written only with postValue, because every producer runs inside a coroutine on the IO
     * dispatcher.
     */
    private val mutableResultData = MutableLiveData<QuestIntroViewResult>()

    init {
        mutableViewStateLiveData.scanMap(
            defaultValue = QuestIntroViewState(),
            mutableResultData,
            operation = ::mapResultToViewState
        )
    }

    /**
     * Passes the previous state to the result's toViewState, so each result builds the next state
     * from the last one instead of from scratch.
     */
    private fun mapResultToViewState(
        lastState: QuestIntroViewState,
        result: QuestIntroViewResult
    ): QuestIntroViewState {
        return result.toViewState(lastState)
    }

    /**
     * Starts three independent coroutine paths, so the order in which Loading, Loaded,
     * LoadedQuests and Account results arrive is not fixed.
     */
    override fun doStart() {
        launch(DispatcherProvider.IO) {
            loadData()
        }

        // Any change to stored quest plays reloads the quest list, on IO, so their states stay
        // current.
        questPlayRepository.observeQuestChanges().observeSkipNull(this) {
            launch(DispatcherProvider.IO) { refreshQuests() }
        }
        // Each session emission triggers its own network call when signed in, so a sign-in fetches
        // the profile again, while a sign-out posts an Account result with no user info and no
        // level.
        userAccount.userSessionLiveData.observeSkipNull(this) {
            launch(DispatcherProvider.IO) {
                when (it) {
                    is UserSession.OnSignedIn -> {
                        val userProfile = loadUserProfile(token = it.userData.token)
                        mutableResultData.postValue(
                            QuestIntroViewResult.Account(
                                isSignedIn = true,
                                userInfo = userProfile.first,
                                levelId = userProfile.second
                            )
                        )
                    }
                    is UserSession.OnSignedOut -> mutableResultData.postValue(
                        QuestIntroViewResult.Account(
                            isSignedIn = false,
                            userInfo = null,
                            levelId = null
                        )
                    )
                }
            }
        }
    }

    /**
     * Returns the user's progress info and the id of their current level, or two nulls when the
     * ranking request does not succeed.
     */
    private suspend fun loadUserProfile(token: String): Pair<UserInfo?, Int?> {
        val userRanking = userAccountNetworking.getUserRanking(UserRankingRequest(token))
        return when (userRanking) {
            is UserRankingResponse.Success -> {
                val finishedQuests = userRanking.userRanking.questFinished
                // Reads every level row. With levels at minValue 0, 10 and 25 in that order and 12
                // finished quests, the level at 10 is the last one whose threshold is met, so its
                // id is chosen.
                val levels =
                    questLevelRepository.simpleGetAndConvertItems(
                        rawSql = QuestLevelSqlBuilder().withAll().buildSql()
                    )
                // Highest level whose threshold the finished quest count reaches
                val id = levels.lastOrNull { finishedQuests >= it.minValue }?.id

                // The finished quest count is the score handed to LevelPointsCalculator, and its
                // result becomes the first element of the pair.
                Pair(LevelPointsCalculator(levels).calculate(score = finishedQuests), id)
            }
            // Failure and ServerError are treated the same way, so the screen simply gets no
            // profile or level.
            UserRankingResponse.Failure, is UserRankingResponse.ServerError -> Pair(null, null)
        }
    }

    /**
     * Loads the quest columns the list shows, then makes one play lookup per quest and copies a
     * stored play's state onto that quest in place. Quests without a stored play keep the state
     * they were loaded with.
     */
    private fun loadQuests(): List<Quest> {
        return repository.simpleGetAndConvertItems(
            QuestSqlBuilder()
                .withPhoto()
                .withPosition()
                .withName()
                .withDuration()
                .withDistance()
                .buildSql()
        ).onEach { quest ->
            questPlayRepository.findQuestPlayByQuestId(quest.id)?.let { play ->
                quest.state = play.state
            }
        }
    }

    /**
     * Runs database work synchronously, so it is only called from coroutines on the IO dispatcher.
     */
    private fun refreshQuests() {
        val quests = loadQuests()
        val startedQuests = quests.filter { it.state == QuestPlay.QuestState.STARTED }
        mutableResultData.postValue(QuestIntroViewResult.LoadedQuests(quests, startedQuests))
    }

    /**
     * Posts Loading first, then collects quests, profile and ranking before posting a single
     * Loaded result at the end.
     */
    private suspend fun loadData() {
        mutableResultData.postValue(QuestIntroViewResult.Loading)
        val quests = loadQuests()
        val isSignedIn = userAccount.userSession is UserSession.OnSignedIn
        val accountProgress = loadUserProfile(token = userAccount.userSession.token)

        val startedQuests = quests.filter { it.state == QuestPlay.QuestState.STARTED }

        val result = when (val response = userAccountNetworking.getRanking()) {
            is RankingResponse.Success -> {
                val rankingList = when (val currentUser = userAccount.userSession) {
                    is UserSession.OnSignedIn -> {
                        // Marks the entry whose login matches the signed-in user's login, so the
                        // screen can highlight it.
                        response.ranking.map {
                            UserRanking(
                                login = it.login,
                                score = it.score,
                                no = it.no,
                                isUser = it.login == currentUser.userData.login
                            )
                        }
                    }
                    is UserSession.OnSignedOut -> response.ranking.map {
                        UserRanking(
                            login = it.login, score = it.score, no = it.no, isUser = false
                        )
                    }
                }

                // Copies at most the first three entries into a new mutable list. Because it is a
                // copy, appending the user below does not change rankingList.
                val mutableRankingList =
                    if (rankingList.size > 3) rankingList.subList(0, 3).toMutableList() else rankingList.toMutableList()

                // The signed-in user is appended when ranked outside the top three
                if (isSignedIn) {
                    val indexOfUser = rankingList.indexOfFirst { it.isUser }

                    // For a ranking of 10 with the user at index 6, the list becomes entries 0, 1
                    // and 2 plus the user, which is four rows. A user at index 1 is already among
                    // the top three, and a missing user gives -1, so neither case appends
                    // anything.
                    if (indexOfUser >= 3) {
                        // Finds the same entry that indexOfFirst located.
                        val user = rankingList.firstOrNull {
                            it.isUser
                        }
                        user?.let { mutableRankingList.add(it) }
                    }
                }

                QuestIntroViewResult.Loaded(
                    mutableRankingList,
                    quests,
                    startedQuests,
                    isSignedIn,
                    accountProgress.first,
                    accountProgress.second
                )
            }
            // When the ranking cannot be fetched, quests and profile still load and only the
            // ranking is left empty.
            RankingResponse.Failure, is RankingResponse.ServerError -> QuestIntroViewResult.Loaded(
                ranking = emptyList(),
                quests = quests,
                startedQuests,
                isSignedIn,
                userInfo = accountProgress.first,
                levelId = accountProgress.second
            )
        }

        mutableResultData.postValue(result)
    }
}
