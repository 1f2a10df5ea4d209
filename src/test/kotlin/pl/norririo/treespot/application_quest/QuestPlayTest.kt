package pl.norririo.treespot.application_quest

import android.app.Activity
import pl.norririo.treespot.application_basic.screen.guideDatabases
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.io.File

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.file.FileType
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_database.createQuestDatabase
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayConverter
import pl.norririo.framework.treespot_quest_framework.converter.QuestTaskConverter
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.base.AbstractGameFragment
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame
import pl.norririo.framework.treespot_quest_framework.extensions.getPlayGame
import pl.norririo.framework.treespot_quest_framework.extensions.putGame
import pl.norririo.framework.treespot_quest_framework.repository.QuestGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayRepository
import pl.norririo.library.units_library.time.Second
import pl.norririo.framework.treespot_quest_framework.repository.QuestTaskRepository
import pl.norririo.treespot.application_basic.screen.ar.ArActivity
import pl.norririo.treespot.application_quest.game.quest_game.GameDialog
import pl.norririo.treespot.application_quest.game.quest_game.QuestGameInsideDialogFragment
import pl.norririo.treespot.application_quest.game.quiz_game.QuizGameActivity
import pl.norririo.treespot.application_quest.screen.quest.diploma.QuestGetDiplomaActivity
import pl.norririo.treespot.application_quest.screen.quest_game.summary.QuizGameSummaryActivity
import pl.norririo.treespot.application_quest.screen.quest_task.QuestTaskFragment
import pl.norririo.treespot.application_basic.screen.waitForValue

/** A game's tasks played through their page's quest:// addresses, in the game dialog and as a quiz. */
@RunWith(RobolectricTestRunner::class)
class QuestPlayTest {
    @Before
    fun databases() = guideDatabases()

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so the repository is built on first use inside a test, after the databases exist.
     */
    private val games by lazy { QuestGameRepository(QuestTaskRepository(QuestTaskConverter())) }

    @Before
    fun setUp() = createQuestDatabase()


    /**
     * The !! makes a missing game fail the test here rather than later.
     */
    private fun game(id: Int): QuestGame = games.findQuestGameById(id)!!

    private fun answer(fragment: AbstractGameFragment, address: String?) {
        val page = fragment.questTaskFragment
        // Waits until the page shows the manager's current task, so the answer goes to the task
        // being played.
        waitForValue { page.task?.takeIf { fragment.gameManager?.currentTask == it } }
        // A null address hands nothing to the page, so pressing the action then skips the task.
        address?.let { page.onQuestUrl(Uri.parse(it)) }
        fragment.requireView().findViewById<TextView>(R.id.game_action).performClick()
    }

    /** Plays the game in its dialog as the quest does, answering each task as the page would (null: skip). */
    private fun playInDialog(game: QuestGame, help: QuestPlayGame.HelpUsed, vararg addresses: String?): QuestPlayGame {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var played: QuestPlayGame? = null
        GameDialog().apply {
            // The help used to reach the game travels beside it as its ordinal under HELP_USED.
            arguments = Bundle().putGame(game).apply { putInt(AbstractGameFragment.HELP_USED, help.ordinal) }
            // onGameFinished hands over the finished play-game, and played stays null until then.
            onGameFinished = { played = it }
        }.show(activity.supportFragmentManager, "game")
        // Idling commits the show transaction, so the dialog and its inner game fragment exist.
        shadowOf(getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("game") as GameDialog
        // The dialog must hold exactly one child, the game fragment, or single() fails.
        val fragment = dialog.childFragmentManager.fragments.single() as QuestGameInsideDialogFragment
        addresses.forEach { answer(fragment, it) }
        // Returns only once the dialog has reported the finished play.
        return waitForValue { played }
    }

    @Test
    fun aGamesTasksAreAnsweredOrSkippedAndItsPlayIsWrittenWithItsScore() {
        // Game 1 with no help: the first task is answered right and the second is skipped.
        val play = playInDialog(game(1), QuestPlayGame.HelpUsed.NO_HELP, "quest://success", null)

        // The one solved task is worth 5 task points, while the game records 15. The help case
        // below brings the game score down to 0.
        assertEquals(listOf(5, 1, 1, 15), listOf(play.scoreTasks, play.tasksSolved, play.taskSkipped, play.scoreGame))
        // The returned play-game equals the row stored for game 1, so finishing the game has
        // written it.
        assertEquals(play, QuestPlayGameRepository(QuestDatabaseManager).findQuestPlayGameByQuestGameId(1))
        // Completion is kept per task: task 1 is solved, and task 2, the skipped one, is not.
        assertEquals(listOf(1 to true, 2 to false), play.loadTaskCompletion()!!.map { it.taskId to it.isSolved })
    }

    @Test
    fun aGameReachedWithHelpGivesNoBonusAndAWrongAnswerNoPoints() {
        // Game 4, reached with MOVE_TO_GAME help, gets a single wrong answer.
        val play = playInDialog(game(4), QuestPlayGame.HelpUsed.MOVE_TO_GAME, "quest://fail")

        // A wrong answer scores nothing and counts as neither solved nor skipped. The help is
        // recorded as hintUsed 2.
        assertEquals(listOf(0, 0, 0, 0, 2), listOf(play.scoreTasks, play.tasksSolved, play.taskSkipped, play.scoreGame, play.hintUsed))
    }

    @Test
    fun thePageRunsFromTheQuestFolderAndQrAndArTasksTakeTheirAnswersFromTheirScreens() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The task page is tested on its own, added straight into the activity's content view.
        val page = QuestTaskFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        val results = mutableListOf<Pair<Boolean, List<String>>>()
        // Each result the page reports is recorded with whether it was solved and the answers
        // listed with it.
        page.resultListener = { solved, answers -> results += solved to answers }
        // Task 4 of game 2 is the QR task.
        val qrTask = game(2).tasks!!.single { it.id == 4 }

        page.showTask(qrTask)
        val folder = BaseTreespotApplication.fileSettings.getFileProvider(FileType.QUEST).getPath()
        // The page's HTML is loaded with the quest folder as its base URL, so the relative script
        // reference resolves to the quest.js found there.
        val loaded = shadowOf(page.webView).lastLoadDataWithBaseURL
        // The trailing slash matters: without it, resolving a relative path would drop the
        // folder's own name.
        assertEquals(Uri.fromFile(File(folder)).toString() + "/", loaded.baseUrl)
        assertTrue(loaded.data.contains("Quest.type = 4") && loaded.data.contains("<script src='./quest.js'>"))
        // Both scripts must be present in the folder, each checked by a word it contains.
        assertTrue(File(folder, "quest.js").readText().contains("onQRCodeScan") && File(folder, "jquery.js").readText().contains("jQuery"))

        page.onQuestUrl(Uri.parse("quest://qr"))
        val scan = shadowOf(activity).nextStartedActivityForResult
        // The scanned code comes back under SCAN_RESULT, and a matching code is reported as
        // solved.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "NAMYSLOW-ZAMEK"))
        page.onQuestUrl(Uri.parse("quest://qr"))
        // A second, wrong scan is reported as not solved, with both scans' answers listed.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "OTHER"))
        // Task 6 of game 3 is the AR task.
        page.showTask(game(3).tasks!!.single { it.id == 6 })
        page.onQuestUrl(Uri.parse("quest://ar"))
        val ar = shadowOf(activity).nextStartedActivityForResult
        // The AR screen is answered with RESULT_CANCELED and no data.
        shadowOf(activity).receiveResult(ar.intent, Activity.RESULT_CANCELED, null)

        assertEquals(ArActivity::class.java.name, ar.intent.component!!.className)
        // The expected results, in order: the first scan, the wrong second scan with both answers,
        // and the AR task's entry with its single answer.
        assertEquals(listOf(true to listOf("NAMYSLOW-ZAMEK"), false to listOf("NAMYSLOW-ZAMEK", "OTHER"), true to listOf("KRAKOWSKA")), results)
    }

    @Test
    fun aGamePlayedAsAQuizOpensItsSummaryAndItsQuestsDiploma() {
        // Quest 2 gets a play lasting 60 seconds before the quiz starts, for the diploma opened at
        // the end.
        QuestPlayRepository(QuestDatabaseManager, QuestPlayConverter()).saveQuestPlay(QuestPlay(questId = 2, timeStart = Second(1000), timeEnd = Second(1060))).blockingGet()
        // The quiz receives game 5 through its intent extras.
        val activity = Robolectric.buildActivity(QuizGameActivity::class.java, Intent(app, QuizGameActivity::class.java).putExtras(Bundle().putGame(game(5))))
            .setup().get()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<AbstractGameFragment>().single()
        answer(fragment, "quest://youTube")
        assertEquals("https://www.youtube.com/watch?v=dQw4w9WgXcQ", shadowOf(activity).nextStartedActivity.data.toString())

        // The next started activity after the video is the summary, which opens once the quiz
        // ends.
        val summary = waitForValue { shadowOf(activity).nextStartedActivity }
        assertEquals(QuizGameSummaryActivity::class.java.name, summary.component!!.className)
        // The play-game travels in the summary intent's extras.
        assertEquals(1, summary.extras!!.getPlayGame()!!.tasksSolved)
        val screen = Robolectric.buildActivity(QuizGameSummaryActivity::class.java, summary).setup().get()
        assertEquals("Wynik: 5/5", screen.findViewById<TextView>(R.id.result_text).text)
        assertEquals("Zadania 1", screen.findViewById<TextView>(R.id.solved_tasks).text)
        assertEquals("Użyte podpowiedzi: 0", screen.findViewById<TextView>(R.id.tips).text)
        // The quiz screen finishes itself once it hands over to the summary.
        assertTrue(activity.isFinishing)

        screen.findViewById<View>(R.id.get_diploma).performClick()
        // The diploma is built from the exact intent the summary's button started.
        val diploma = Robolectric.buildActivity(QuestGetDiplomaActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        // The diploma text fills in asynchronously, so the test waits for it before looking for
        // quest 2's name.
        assertTrue(waitForValue { diploma.findViewById<TextView>(R.id.diploma_text).text.takeIf { it.isNotEmpty() } }.contains("Along the walls"))
        assertEquals("10/20", diploma.findViewById<TextView>(R.id.result_text).text.toString())
    }
}
