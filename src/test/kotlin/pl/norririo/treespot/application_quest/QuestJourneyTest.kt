/*
 * Follows a quest through its screens under Robolectric: the detail page and its reset, the map
 * game driven by simulated location fixes, the summary's password and diploma, the quest list, and
 * the sending of finished plays. Play and play-game rows are written and read straight through the
 * repositories, so each screen's effect is checked in the quest database and not only on screen.
 * Location fixes need the permission granted in setUp and a clock moved forward before each fix,
 * and the last fix is cleared after each test. Asynchronous results are awaited with waitForValue,
 * where takeIf turns a not-yet state into null.
 */
package pl.norririo.treespot.application_quest

import android.Manifest.permission.ACCESS_FINE_LOCATION
import pl.norririo.treespot.application_basic.screen.guideDatabases
import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import pl.norririo.framework.core.extensions.putVersion
import pl.norririo.framework.treespot_database.ContentServer
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_database.createQuestDatabase
import pl.norririo.framework.treespot_quest_framework.backgroundTasks.QuestTaskProvider
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayConverter
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.base.AbstractGameFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.dialog.AbstractGameDialog
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.send_game.GamesPreferences
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame
import pl.norririo.framework.treespot_quest_framework.extensions.getQuestId
import pl.norririo.framework.treespot_quest_framework.extensions.putQuestId
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayRepository
import pl.norririo.framework.treespot_quest_framework.taskFactory.QuestTaskConstants
import pl.norririo.library.location_provider_library.location.LastLocation
import pl.norririo.library.location_provider_library.location.LocationState
import pl.norririo.library.units_library.time.Second
import pl.norririo.library.units_library.time.UnitInitProvider
import pl.norririo.treespot.application_quest.game.quest_game.QuestEndGameDialog
import pl.norririo.treespot.application_quest.game.quest_game.QuestGameActivity
import pl.norririo.treespot.application_quest.screen.quest.detail.QuestDetailActivity
import pl.norririo.treespot.application_quest.screen.quest.detail.ResetQuestDialog
import pl.norririo.treespot.application_quest.screen.quest.diploma.QuestGetDiplomaActivity
import pl.norririo.treespot.application_quest.screen.quest.list.QuestListActivity
import pl.norririo.treespot.application_quest.screen.quest.summary.QuestPasswordDialog
import pl.norririo.treespot.application_quest.screen.quest.summary.QuestSummaryActivity
import pl.norririo.treespot.application_basic.screen.waitForValue
import pl.norririo.treespot.application_basic.screen.start

/** A quest from its page through the game on the map to its summary, the reset, the list and the sending. */
@RunWith(RobolectricTestRunner::class)
class QuestJourneyTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so the repositories are made on first use inside a test, after setUp has created the
     * quest database.
     */
    private val plays by lazy { QuestPlayRepository(QuestDatabaseManager, QuestPlayConverter()) }
    private val playGames by lazy { QuestPlayGameRepository(QuestDatabaseManager) }

    @Before
    fun setUp() {
        guideDatabases()
        createQuestDatabase()
        // Creates and starts the units library's content provider before any test runs.
        Robolectric.setupContentProvider(UnitInitProvider::class.java)
        // Grants the permission location updates need, so the simulated fixes reach the game.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
    }

    /** The last location outlives the test in the library's object; later screens start from none. */
    @After
    fun tearDown() {
        LastLocation.lastUserLocation = LocationState.NoLocation
    }


    private fun startedPlay() {
        // blockingGet waits for the save and returns the stored play, whose id links the play-game
        // row to it. The password starts with every letter blank.
        val play = plays.saveQuestPlay(QuestPlay(questId = 1, timeStart = Second(100), password = "___ ______")).blockingGet()
        // Game 1 of quest 1 is recorded with 15 points, which makes quest 1 count as started on
        // the screens below.
        playGames.saveQuestPlayGame(QuestPlayGame(questId = 1, questPlayId = play.id, questGameId = 1, score = 15)).blockingGet()
    }

    /**
     * Polls until the most recent dialog is an AlertDialog that is showing. A dismissed one yields
     * null and keeps the wait going.
     */
    private fun alert(): AlertDialog = waitForValue { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }

    /** A location fix at the point, after the location request's interval. */
    private fun walkTo(activity: Activity, latitude: Double, longitude: Double) {
        // Idling 11 seconds of clock time runs every timed callback due in that span before the
        // fix is simulated.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(11))
        shadowOf(activity.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).also {
            it.latitude = latitude
            it.longitude = longitude
            it.time = System.currentTimeMillis()
            // Stamping the fix with the current wall time and elapsed realtime makes it a fresh
            // fix rather than an old one.
            it.elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
        })
        // The fix's callbacks run on the main looper, so idling delivers them before the caller
        // looks for a dialog.
        shadowOf(getMainLooper()).idle()
    }

    /** Plays the game in the open game dialog: succeeds at each task as its page would. */
    private fun playOpenGame(activity: Activity) {
        // The game dialog is a child of the fragment in fragment_container, not of the activity's
        // own fragment manager.
        val game = waitForValue { (activity as QuestGameActivity).supportFragmentManager.findFragmentById(R.id.fragment_container)!!.childFragmentManager.fragments.filterIsInstance<AbstractGameDialog>().firstOrNull() }
        val fragment = waitForValue { game.childFragmentManager.fragments.filterIsInstance<AbstractGameFragment>().firstOrNull() }
        // The game manager exists only once the game has started, so the task count is read after
        // waiting for it.
        val count = waitForValue { fragment.gameManager }.tasks.size
        repeat(count) {
            // Waits until the page shows the manager's current task, so each answer goes to the
            // task being played.
            waitForValue { fragment.questTaskFragment.task?.takeIf { it == fragment.gameManager!!.currentTask } }
            fragment.questTaskFragment.onQuestUrl(Uri.parse("quest://success"))
            // The action button submits the answer and moves on to the next task, or ends the game
            // after the last one.
            fragment.requireView().findViewById<TextView>(R.id.game_action).performClick()
        }
        // The loop ends when the dialog is no longer added, that is, once the game has finished.
        waitForValue { game.isAdded.not().takeIf { it } }
    }

    @Test
    fun theQuestsPageOffersItsPlayStatesButtonsAndTheResetDeletesThePlayOnlyOnYes() {
        val fresh = start(QuestDetailActivity::class.java, Bundle().putQuestId(1))
        waitForValue { fresh.findViewById<TextView>(R.id.quest_name).text.takeIf { it.isNotEmpty() } }
        assertEquals("Secrets of Namysłów", fresh.findViewById<TextView>(R.id.quest_name).text)
        fresh.findViewById<View>(R.id.start_game).performClick()
        // Start passes quest id 1 on to the screen it opens.
        assertEquals(1, shadowOf(fresh).nextStartedActivity.extras!!.getQuestId())
        fresh.findViewById<View>(R.id.navigate_to_start).performClick()
        // Navigate opens a directions link whose destination is the quest's start point.
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=51.0762,17.717", shadowOf(fresh).nextStartedActivity.data.toString())

        startedPlay()
        val started = start(QuestDetailActivity::class.java, Bundle().putQuestId(1))
        // With a play stored, a newly started page offers continue.
        waitForValue { started.findViewById<View>(R.id.continue_game).takeIf { it.visibility == View.VISIBLE } }
        // Opens the reset dialog anew on each call. The dialog is a tagged child of the fragment
        // in fragment_container.
        fun resetDialog(): ResetQuestDialog {
            started.findViewById<View>(R.id.reset_quest_button).performClick()
            shadowOf(getMainLooper()).idle()
            return started.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.childFragmentManager.findFragmentByTag("resetDialog") as ResetQuestDialog
        }
        resetDialog().requireView().findViewById<View>(R.id.cancel_button).performClick()
        shadowOf(getMainLooper()).idle()
        // Cancel must leave both the play and its game row in place.
        assertTrue(plays.findQuestPlayByQuestId(1) != null && playGames.findQuestPlayGameByQuestGameId(1) != null)
        // Confirming deletes both rows, and the page falls back to its start button.
        resetDialog().requireView().findViewById<View>(R.id.reset_button).performClick()

        waitForValue { started.findViewById<View>(R.id.start_game).takeIf { it.visibility == View.VISIBLE } }
        assertNull(plays.findQuestPlayByQuestId(1))
        assertNull(playGames.findQuestPlayGameByQuestGameId(1))
    }

    @Test
    fun theQuestIsPlayedOnTheMapFromTheStartToItsEndAndSummary() {
        val activity = start(QuestGameActivity::class.java, Bundle().putQuestId(1))
        var map: GoogleMap? = null
        // The map arrives through a callback, and map stays null until it runs, so every read of
        // it waits.
        activity.findViewById<MapView>(R.id.map_view).getMapAsync { map = it }
        // At first the only marker on the map is the quest's start, titled with the quest's name.
        assertEquals(listOf("Secrets of Namysłów"), waitForValue { map!!.markers.takeIf { it.isNotEmpty() } }.map { it.title })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.map_hint_button).visibility)

        // A fix near the start raises the start prompt. Accepting it writes the play with its
        // password still all blank.
        walkTo(activity, 51.0764, 17.7172)
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals("___ ______", waitForValue { plays.findQuestPlayByQuestId(1) }.password)

        walkTo(activity, 51.0771, 17.7177)
        // At this point no game is within reach, so no dialog may be showing.
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing != true)
        // This fix reaches game 1, and accepting its prompt opens the game.
        walkTo(activity, 51.0769, 17.7177)
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        playOpenGame(activity)
        // Winning game 1 uncovers some of the password's letters.
        assertEquals("O__ C__T__", plays.findQuestPlayByQuestId(1)!!.password)
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Both tasks of game 1 answered right give 20 points. QuestPlayTest plays the same game
        // with one task skipped and gets 15.
        assertEquals(20, playGames.findQuestPlayGameByQuestGameId(1)!!.scoreGame)

        // The first confirmed hint puts markers for two places on the map.
        activity.findViewById<View>(R.id.hint_button).performClick()
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(listOf("Town hall", "Castle"), waitForValue { map!!.markers.takeIf { it.size == 2 } }.map { it.title })
        // A second confirmed hint opens the game without walking to it.
        activity.findViewById<View>(R.id.hint_button).performClick()
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        playOpenGame(activity)
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Game 2, reached by two hints, records hintUsed 2 and 15 points.
        assertEquals(listOf(15, 2), playGames.findQuestPlayGameByQuestGameId(2)!!.let { listOf(it.scoreGame, it.hintUsed) })

        // A fix at the third game's place opens it, and finishing that game ends the quest.
        walkTo(activity, 51.0753, 17.7214)
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        playOpenGame(activity)
        // The end dialog is found by tag among the child fragments. as? yields null until it is
        // there, which keeps the wait going.
        val end = waitForValue { activity.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.childFragmentManager.findFragmentByTag("quest_end_dialog") as? QuestEndGameDialog }
        val play = plays.findQuestPlayByQuestId(1)!!
        assertEquals(QuestPlay.QuestState.FINISHED, play.state)
        assertEquals("OLD CASTLE", play.password)
        // The finished play is queued for sending as "1".
        assertEquals(setOf("1"), GamesPreferences().loadGamesToSend())
        end.requireView().findViewById<View>(R.id.summary_button).performClick()
        val summary = shadowOf(activity).nextStartedActivity
        assertEquals(QuestSummaryActivity::class.java.name, summary.component!!.className)
        // The summary is asked to play its fanfare, and the game screen finishes itself.
        assertTrue(summary.getBooleanExtra("PLAY_FANFARE", false) && activity.isFinishing)
    }

    @Test
    fun theSummaryShowsThePasswordTilesAndFillingItOpensTheDiploma() {
        startedPlay()
        // The play gets an end time and a password with only its second letter blank.
        plays.updateQuestPlay(plays.findQuestPlayByQuestId(1)!!.copy(timeEnd = Second(3700), password = "O_D CASTLE"))
        val activity = start(QuestSummaryActivity::class.java, Bundle().putQuestId(1))
        val tiles = activity.findViewById<android.view.ViewGroup>(R.id.password_flex_layout)
        // One tile appears per character of the ten-character password, the space included.
        waitForValue { tiles.childCount.takeIf { it == 10 } }
        // The diploma button stays hidden while any letter is blank.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.get_diploma).visibility)

        activity.findViewById<View>(R.id.fill_in_password).performClick()
        shadowOf(getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.childFragmentManager.fragments.filterIsInstance<QuestPasswordDialog>().single()
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.password_list)
        // Exact 3000 by 300 px specs give the dialog's list room to bind its letter holders before
        // one is looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 3000, 300)
        // A lowercase letter at position 1 completes the stored password, which reads back in
        // capitals.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<EditText>(R.id.letter).setText("l")

        // The password is written back asynchronously, and takeIf waits until no blank remains.
        assertEquals("OLD CASTLE", waitForValue { plays.findQuestPlayByQuestId(1)!!.password.takeIf { !it.contains('_') } })
        waitForValue { activity.findViewById<View>(R.id.get_diploma).takeIf { it.visibility == View.VISIBLE } }.performClick()
        assertEquals(QuestGetDiplomaActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun theListShowsAllQuestsOrTheStartedOnesNarrowedByName() {
        startedPlay()
        fun rows(activity: Activity) = activity.findViewById<RecyclerView>(R.id.list).let { list ->
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.quest_name).text.toString() }
        }
        val all = start(QuestListActivity::class.java, Bundle())
        assertEquals(listOf("Secrets of Namysłów", "Along the walls"), waitForValue { rows(all).takeIf { it.size == 2 } })
        // Typing in the search field narrows the list by name.
        all.findViewById<EditText>(R.id.search_text).setText("walls")
        assertEquals(listOf("Along the walls"), waitForValue { rows(all).takeIf { it.size == 1 } })

        // The startedQuests version lists just quest 1, the quest startedPlay began.
        val started = start(QuestListActivity::class.java, Bundle().putVersion(QuestListActivity.startedQuests))
        assertEquals(listOf("Secrets of Namysłów"), waitForValue { rows(started).takeIf { it.size == 1 } })
    }

    @Test
    fun finishedQuestsAreSentWithTheAccountsTokenAndLeaveTheQueueOnlyWhenTaken() {
        startedPlay()
        // Queues "1" for sending before any attempt is made.
        GamesPreferences().addGameToSend("1")
        val errors = mutableListOf<Int>()
        // Runs the single send task. The second callback collects each error's code.
        fun send(token: String) = QuestTaskProvider().getSendQuestsTask(Bundle(), token).single().execute({}, { errors += it.code })

        send("unknown")
        // An unknown token is refused with 401, and the queue keeps its entry for a later try.
        assertEquals(listOf(401), errors)
        assertEquals(setOf("1"), GamesPreferences().loadGamesToSend())

        // Adds an account row right after the account table's header in the content server's data
        // file, so TOKEN1 becomes a known token.
        ContentServer.data.writeText(ContentServer.data.readText().replace("table server:account login:TEXT password:TEXT email:TEXT token:TEXT\n",
            "table server:account login:TEXT password:TEXT email:TEXT token:TEXT\nala|secret1|ala@example.com|TOKEN1\n"))
        send("TOKEN1")

        // Once the server takes the play, the queue empties.
        assertEquals(emptySet<String>(), GamesPreferences().loadGamesToSend())
        // The server's data then ends with a row holding the account's login, quest 1 and the
        // play's JSON.
        assertTrue(ContentServer.data.readLines().last().startsWith("ala|1|{"))
        // The task is named SEND_QUESTS_TASK whatever the token, even an empty one.
        assertEquals(QuestTaskConstants.SEND_QUESTS_TASK, QuestTaskProvider().getSendQuestsTask(Bundle(), "").single().task)
    }
}
