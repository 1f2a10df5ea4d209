/*
 * Tests sending finished quest plays to the user account's server. Before each test,
 * `guideDatabases` runs, then a new quest database gets one finished play of quest 1 with one
 * solved game, and the key "1" is queued in `GamesPreferences`. The tests run `SendQuestsTask`
 * directly, or through `SendGameSummaryFragment`, which starts a service. No service runs here, so
 * the test executes the task with the started service's extras and emits the `TaskServiceState`s
 * on `TaskEmitter.BackgroundTaskEmitter` in the service's place. They check the emptied queue, the
 * ranking the server then reports, the fragment's states, a single service start, and a refused
 * play that stays queued.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile

import android.os.Bundle
import pl.norririo.treespot.application_basic.screen.guideDatabases
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import pl.norririo.framework.core.extensions.getServiceTaskPriority
import pl.norririo.framework.core.taskSystem.TaskEmitter
import pl.norririo.framework.treespot_quest_framework.extensions.putQuestId
import pl.norririo.framework.treespot_quest_framework.extensions.questId
import pl.norririo.framework.treespot_quest_framework.taskFactory.QuestTaskConstants
import pl.norririo.framework.treespot_quest_user_account.QuestUserData
import pl.norririo.treespot.application_quest.R
import pl.norririo.treespot.application_quest.screen.quest.summary.SendGameSummaryFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner
import pl.norririo.framework.core.taskSystem.TaskServiceState
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_database.createQuestDatabase
import pl.norririo.framework.treespot_quest_framework.backgroundTasks.SendQuestsTask
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.send_game.GamesPreferences
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayRepository
import pl.norririo.framework.treespot_quest_user_account.network.UserAccountNetworking
import pl.norririo.framework.treespot_quest_user_account.ranking.UserRankingRequest
import pl.norririo.framework.treespot_quest_user_account.ranking.UserRankingResponse
import pl.norririo.library.units_library.time.Second

/** Quest 1 finished: the town hall's first task solved without a hint. */
fun finishQuestOne() {
    // The quest database is created before the repositories below write to `QuestDatabaseManager`.
    createQuestDatabase()
    // The play runs from second 100 to second 1300, which is the 1200 seconds played that the
    // ranking test expects.
    val play = QuestPlayRepository(QuestDatabaseManager)
        .saveQuestPlay(QuestPlay(questId = 1, timeStart = Second(100), timeEnd = Second(1300), password = "ALTE B_RG")).blockingGet()
    // The game must be saved after the play, because it points at `play.id`. Its completion holds
    // one task, solved and not skipped, which matches the one solved task in the ranking.
    QuestPlayGameRepository(QuestDatabaseManager).saveQuestPlayGame(QuestPlayGame(questId = 1, questPlayId = play.id, questGameId = 1,
        timeStart = Second(100), timeEnd = Second(200), taskCompletion = """[{"taskId":1,"skipped":false,"isSolved":true,"answers":["1374"]}]""")).blockingGet()
    // The queue holds quest ids as strings. The refused-play test expects this "1" to still be
    // there after a failed send.
    GamesPreferences().addGameToSend("1")
}

@RunWith(RobolectricTestRunner::class)
class SendGamesTest {

    @Before
    fun setUp() {
        // The guide databases are set up first, then the quest data is written.
        guideDatabases()
        finishQuestOne()
    }

    /**
     * The first callback of `execute` is ignored, and every error reported is collected. The
     * assertions that follow `send` rely on `execute` having reported by the time it returns.
     */
    private fun send(token: String): List<TaskServiceState.ERROR> =
        mutableListOf<TaskServiceState.ERROR>().also { errors -> SendQuestsTask(Bundle(), token).execute({}, { errors += it }) }

    @Test
    fun sendQuestsTaskSendsTheQueuedPlaysWithTheTokenAndClearsThem() {
        val token = register("anna")
        // A valid token gives no errors at all.
        assertEquals(emptyList<TaskServiceState.ERROR>(), send(token))
        assertEquals(emptySet<String>(), GamesPreferences().loadGamesToSend())
        // The ranking is read from the Koin-provided networking inside `runBlocking`, so the test
        // waits for the answer. If the response is not `Success`, the cast on the next line fails
        // the test.
        val response = runBlocking { KoinContextHandler.get().get<UserAccountNetworking>().getUserRanking(UserRankingRequest(token)) }
        val userRanking = (response as UserRankingResponse.Success).userRanking
        // points, finished quests, solved tasks, seconds played, place
        assertEquals("15, 1, 1, 1200, 1", with(userRanking) { listOf(score, questFinished, tasksSolved, timePlay.value, rank) }.joinToString())
    }

    @Test
    fun theSummarysSendFragmentSendsThroughTheServiceAndShowsNoAccountProgressAndSuccess() {
        // The emitter is set to IDLE first, so no state left over from another test reaches the
        // fragment.
        TaskEmitter.BackgroundTaskEmitter.emit(TaskServiceState.IDLE)
        // Each call builds a fresh activity and commits the summary fragment for quest 1 at once.
        // It then idles the main looper, so work the fragment posts has run before the checks.
        fun summary() = Robolectric.buildActivity(FragmentActivity::class.java).setup().get().also {
            it.supportFragmentManager.beginTransaction()
                .add(android.R.id.content, SendGameSummaryFragment().apply { arguments = Bundle().putQuestId(1) }).commitNow()
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Nobody is signed in yet, so the no-account view shows.
        assertTrue(summary().shown(R.id.no_account))

        val token = register("anna")
        userAccount.signIn(QuestUserData("anna", token))
        // The looper is idled so that observers of the account see the sign-in before the next
        // summary is built.
        shadowOf(Looper.getMainLooper()).idle()
        val activity = summary()
        // Once signed in, the fragment starts sending and shows progress while it waits.
        assertTrue(activity.shown(R.id.progress))
        // The service intent the fragment started carries the quest id and a priority for
        // `SEND_QUESTS_TASK`. `!!` fails the test if no extras were sent.
        val extras = shadowOf(activity).nextStartedService.extras!!
        assertEquals(listOf(1, true), listOf(extras.questId, extras.getServiceTaskPriority(QuestTaskConstants.SEND_QUESTS_TASK) != null))

        // The service runs the task it was given and reports as the framework's service does.
        TaskEmitter.BackgroundTaskEmitter.emit(TaskServiceState.WORKING(listOf(QuestTaskConstants.SEND_QUESTS_TASK)))
        // Errors from the task go straight to the emitter, as in the service the test stands in
        // for.
        SendQuestsTask(extras, token).execute({}, { TaskEmitter.BackgroundTaskEmitter.emit(it) })
        // IDLE after the task marks the end of the work. Together with the looper idle, this is
        // what moves the fragment from progress to success.
        TaskEmitter.BackgroundTaskEmitter.emit(TaskServiceState.IDLE)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.shown(R.id.success) && !activity.shown(R.id.progress))
        assertEquals(emptySet<String>(), GamesPreferences().loadGamesToSend())
    }

    @Test
    fun aReloadBeforeTheViewExistsSendsOnce() {
        // Signing in first means that the `reload` below has an account to send for.
        userAccount.signIn(QuestUserData("anna", register("anna")))
        shadowOf(Looper.getMainLooper()).idle()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // As a profile's onResume does before the fragment's view exists
        val fragment = SendGameSummaryFragment().apply { arguments = Bundle().putQuestId(1); reload() }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        // `nextStartedService` removes the start it returns. A second call that gives null
        // therefore shows that `reload` plus the view's creation started the service exactly once.
        assertNotNull(shadowOf(activity).nextStartedService)
        assertNull(shadowOf(activity).nextStartedService)
    }

    @Test
    fun aRefusedPlayStaysQueuedAndIsReportedWithItsQuest() {
        // The server refuses the token "unknown". The single error carries code 401, and the quest
        // id 1 sits under `questIdToSynchronize`.
        val errors = send("unknown")
        assertEquals(listOf(401 to 1), errors.map { it.code to it.customAttributes[SendQuestsTask.questIdToSynchronize] })
        assertEquals(setOf("1"), GamesPreferences().loadGamesToSend())
    }
}
