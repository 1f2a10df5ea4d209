/*
 * Builds the user profile screen on top of the shared user info fragment: once the quest summary
 * is loaded, it mounts the send-game child fragment and fills the profile binder with totals. The
 * finished-quest count comes from the summary itself, while solved tasks, hints, points, play time
 * and discovered passwords are summed from two local database queries. The user's ranking position
 * is fetched over the network whenever a session is emitted. All subscriptions go into the
 * inherited compositeDisposable, and results are bound on the Android main thread.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import org.koin.android.ext.android.getKoin
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestPlayGameSqlBuilder
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestPlaySqlBuilder
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.binder.BaseUserProfileBinder
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayConverter
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayGameConverter
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.manager.QuestPasswordManager
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user.AbstractUserInfoFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user.QuestStateInfo
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.send_game.AbstractSendGameFragment
import pl.norririo.framework.treespot_quest_framework.entities.QuestLevel
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.framework.treespot_quest_framework.network.RankingRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayRepository
import pl.norririo.framework.treespot_quest_user_account.QuestUserData
import pl.norririo.library.mvvm.architecture.liveData.observeSkipNull
import pl.norririo.library.userAccountLibrary.UserAccount

abstract class AbstractUserProfileFragment : AbstractUserInfoFragment() {

    abstract override val questUserInfoBinder: BaseUserProfileBinder

    /**
     * Resolved from the Koin root scope on first access, which happens when the summary load
     * starts observing the session.
     */
    private val userAccount : UserAccount<QuestUserData> by lazy {
        getKoin().rootScope.get(UserAccount::class, null, null)
    }

    /**
     * The subclass supplies this instance; the same object is both placed in the container and
     * reloaded on every resume.
     */
    abstract val sendGameFragment : AbstractSendGameFragment

    override fun onResume() {
        super.onResume()
        sendGameFragment.reload()
    }

    override fun onQuestSummaryLoaded(questInfo: Pair<List<QuestStateInfo>, List<QuestLevel>>) {
        super.onQuestSummaryLoaded(questInfo)

        // Uses replace rather than add, so a repeated summary load swaps the fragment in the
        // container instead of stacking another copy.
        childFragmentManager
            .beginTransaction()
            .replace(R.id.send_game_fragment_container, sendGameFragment)
            .commit()

        // Only FINISHED states are counted, so the states FINISHED, STARTED, FINISHED give 2.
        val completedQuests : Int = questInfo.first.count { it.state == QuestPlay.QuestState.FINISHED }
        questUserInfoBinder.bindFinishedGames(completedQuests)

        val questPlayRepo = QuestPlayRepository(QuestDatabaseManager, QuestPlayConverter())
        val questPlayGameRepository = QuestPlayGameRepository(QuestDatabaseManager, QuestPlayGameConverter())

        // Selects just the columns that the sums below read.
        val questPlayGameSqlBuilder = QuestPlayGameSqlBuilder()
            .withSolvedTasks()
            .withTasksSkipped()
            .withMarkerShown()
            .withScoreGame()

        // Adding the subscription to compositeDisposable ties its lifetime to the fragment's other
        // subscriptions; a query error is rethrown from the error callback.
        compositeDisposable.add(questPlayGameRepository.getAndConvertItems(questPlayGameSqlBuilder.buildSql())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val tasksSolvedSum = it.sumBy { game -> game.tasksSolved }
                questUserInfoBinder.bindSolvedTasks(tasksSolvedSum)

                val hintsSum = it.sumBy { game -> game.hintUsed }
                questUserInfoBinder.bindUsedHints(hintsSum)

                // An empty result list makes every sum 0, so the binder still receives values.
                val scoreSum = it.sumBy { game -> game.scoreGame }
                questUserInfoBinder.bindPoints(scoreSum)
            }, {
                throw it
            })
        )

        // The play query runs independently of the game query, so the two groups of fields can be
        // bound in either order.
        val questPlaySql = QuestPlaySqlBuilder()
            .withQuestId()
            .withTimeStart()
            .withTimeEnd()
            .withPassword()

        questPlayRepo.getAndConvertItems(questPlaySql.buildSql())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // only finished quests count towards the total play time
                val totalGameTime = it.fold(0L) { sum, game ->
                    sum + when (game.state) {
                        QuestPlay.QuestState.FINISHED ->  {
                            // Each finished play adds end minus start, e.g. start 1000 and end
                            // 4000 add 3000. Plays in any other state add 0L, which keeps the fold
                            // in Long.
                            game.timeEnd.value - game.timeStart.value
                        }
                        else -> 0L
                    }
                }
                questUserInfoBinder.bindTotalTime(totalTime = totalGameTime)

                // Counts plays whose stored password QuestPasswordManager reports as filled,
                // whatever the play's state.
                val discoveredPasswords = it.count { play -> QuestPasswordManager.isPasswordFilled(play.password) }

                questUserInfoBinder.bindDiscoveredPasswords(discoveredPasswords)
            }, {
                throw it
            })
            .addTo(compositeDisposable)
        // Tied to viewLifecycleOwner and skipping null values, so the ranking is requested again
        // for each non-null session emitted while the view exists.
        userAccount.userSessionLiveData.observeSkipNull(viewLifecycleOwner) {
            loadUserRanking()
        }
    }

    private fun loadUserRanking() {
        // An empty token means no request is sent and the position is shown as "-".
        val authorizationToken = userAccount.userSession.token
        if (authorizationToken.isNotEmpty()) {
            val rankingRepository = RankingRepository()
            compositeDisposable.add(rankingRepository.loadUserRank(authorizationToken)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { userRank ->
                        if (userRank.status == "OK" && userRank.rank != null) {
                            questUserInfoBinder.bindUserPosition(userRank.rank!!.toString())
                        } else {
                            questUserInfoBinder.bindUserPosition("-")
                        }
                    },
                    {
                        questUserInfoBinder.bindUserPosition("-")
                    })
            )
        } else {
            questUserInfoBinder.bindUserPosition("-")
        }
    }
}
