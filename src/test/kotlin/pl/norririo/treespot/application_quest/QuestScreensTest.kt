/*
 * Robolectric tests drive the quest screens with real quest data and check what they show and
 * start. Each test begins from the databases prepared in setUp, saves any plays it needs through
 * the repositories, then launches a screen and reads its views. The password scenario is shared by
 * two dialog classes through guessPassword, which takes a factory for the dialog and a way to hook
 * its save listener. Views filled in asynchronously are awaited with waitForValue until a non-null
 * result turns up.
 */
package pl.norririo.treespot.application_quest

import android.content.Intent
import pl.norririo.treespot.application_basic.screen.guideDatabases
import android.net.Uri
import android.os.Bundle
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_database.createQuestDatabase
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestSqlBuilder
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayConverter
import pl.norririo.framework.treespot_quest_framework.converter.QuestTaskConverter
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.summary.password.PasswordDialog
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame
import pl.norririo.framework.treespot_quest_framework.extensions.getGame
import pl.norririo.framework.treespot_quest_framework.extensions.putGame
import pl.norririo.framework.treespot_quest_framework.extensions.putQuest
import pl.norririo.framework.treespot_quest_framework.extensions.putQuestId
import pl.norririo.framework.treespot_quest_framework.extensions.putQuestPlay
import pl.norririo.framework.treespot_quest_framework.repository.QuestGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestTaskRepository
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.units_library.time.Second
import pl.norririo.library.units_library.time.UnitInitProvider
import pl.norririo.treespot.application_quest.game.quiz_game.QuizGameActivity
import pl.norririo.treespot.application_quest.screen.quest.diploma.QuestDiplomaViewModel
import pl.norririo.treespot.application_quest.screen.quest.diploma.QuestGetDiplomaActivity
import pl.norririo.treespot.application_quest.screen.quest.level.QuestLevelListActivity
import pl.norririo.treespot.application_quest.screen.quest.map.QuestMapActivity
import pl.norririo.treespot.application_quest.screen.quest.summary.QuestPasswordDialog
import pl.norririo.treespot.application_quest.screen.quest_game.detail.QuestGameDetailActivity
import pl.norririo.treespot.application_quest.screen.quest_game.list.QuestGameListActivity
import pl.norririo.treespot.application_basic.screen.waitForValue
import pl.norririo.treespot.application_basic.screen.start

/** The password dialogs, the diploma, the levels and the screens that nothing in the app starts. */
@RunWith(RobolectricTestRunner::class)
class QuestScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Built on first use, which in each test comes after setUp has created the quest database.
     */
    private val plays by lazy { QuestPlayRepository(QuestDatabaseManager, QuestPlayConverter()) }

    @Before
    fun setUp() {
        // The guide databases are prepared before the quest database is created.
        guideDatabases()
        // Robolectric does not start content providers by itself; this creates the provider and
        // calls its onCreate before any Second value is built.
        Robolectric.setupContentProvider(UnitInitProvider::class.java)
        createQuestDatabase()
    }


    /** Types into the letter's field, the list laid out wide enough for all letters. */
    private fun type(list: RecyclerView, position: Int, letter: String) {
        // Pending main-thread work, such as the adapter's first binding, must run before the list
        // is measured.
        shadowOf(getMainLooper()).idle()
        // Without this layout pass the holder for a far position such as 8 may not exist, and the
        // !! below would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 3000, 300)
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<EditText>(R.id.letter).setText(letter)
    }

    /** Guesses in the dialog: a wrong letter and save, then the right letters in the other case. */
    private fun guessPassword(dialog: () -> DialogFragment, listen: (DialogFragment, (String) -> Unit) -> Unit) {
        // A bare host activity is enough, since the dialog is shown through its fragment manager.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val saved = mutableListOf<String>()
        // Each open builds a fresh dialog from the factory, so the second guess never reuses the
        // first instance.
        fun open() = dialog().also {
            it.arguments = Bundle().apply {
                // The masked password and the full password go in under the keys the dialog reads;
                // the underscores sit at positions 1 and 8 of "O_D CAST_E".
                putString("PasswordDialog_password", "O_D CAST_E")
                putString("PasswordDialog_fullPassword", "OLD CASTLE")
            }
            // The listener is hooked before showNow so that any save during the dialog's life is
            // recorded.
            listen(it) { password -> saved += password }
            it.showNow(activity.supportFragmentManager, "passwordDialog")
            shadowOf(getMainLooper()).idle()
        }
        val first = open()
        val list = first.requireView().findViewById<RecyclerView>(R.id.password_list)
        // Position 1 expects L, so "x" is wrong and must leave the underscore in place.
        type(list, 1, "x")
        // Saving with the wrong letter still reports the unchanged masked password, the first
        // entry expected below.
        first.requireView().findViewById<View>(R.id.save).performClick()
        val second = open()
        val secondList = second.requireView().findViewById<RecyclerView>(R.id.password_list)
        // The right letters are typed in lower case; the expected result keeps the password's
        // upper case.
        type(secondList, 1, "l")
        type(secondList, 8, "l")
        // Filling the last blank needs no save click: the second expected entry and the closed
        // dialog come from typing alone.
        shadowOf(getMainLooper()).idle()

        assertEquals(listOf("O_D CAST_E", "OLD CASTLE"), saved)
        // Either check is accepted, because the dialog may still be mid-removal or already gone
        // once the looper is idle.
        assertTrue(second.isRemoving || second.dialog?.isShowing != true)
    }

    @Test
    fun aRightLetterFillsItsPlaceInThePasswordsCaseAndAWrongOneDoesNot() {
        // Both dialog classes run the same scenario; each one's listener hands over an object
        // whose password is recorded.
        guessPassword({ QuestPasswordDialog() }) { dialog, saved -> (dialog as QuestPasswordDialog).passwordListener = { saved(it.password) } }
        guessPassword({ PasswordDialog() }) { dialog, saved -> (dialog as PasswordDialog).passwordListener = { saved(it.password) } }
    }

    @Test
    fun theDiplomaShowsThePointsTakesTheNameAndIsShared() {
        // Quest 1 is loaded with all its data so that the diploma can get the full quest as an
        // extra.
        val quest = QuestRepository(QuestGameRepository(QuestTaskRepository(QuestTaskConverter())))
            .simpleGetAndConvertItem(QuestSqlBuilder().withAll().filterById { FilterOption.EQ(it, 1) }.buildSql())!!
        // blockingGet waits for the save and returns the stored play, which is then passed to the
        // screen.
        val play = plays.saveQuestPlay(QuestPlay(questId = 1, timeStart = Second(1000), timeEnd = Second(4725), password = "OLD CASTLE")).blockingGet()
        val playGames = QuestPlayGameRepository(QuestDatabaseManager)
        // Games 1 and 2 belong to quest 1 and game 4 to quest 2, so the rows test how the points
        // are split between quests.
        listOf(1 to 15, 2 to 10, 4 to 5).forEach { (game, score) ->
            playGames.saveQuestPlayGame(QuestPlayGame(questId = if (game == 4) 2 else 1, questGameId = game, score = score)).blockingGet()
        }

        val activity = start(QuestGetDiplomaActivity::class.java, Bundle().putQuest(quest).putQuestPlay(play))
        // The as? cast gives null until the name prompt, a MaterialDialog, is the latest dialog.
        val nameDialog = waitForValue { ShadowDialog.getLatestDialog() as? MaterialDialog }
        nameDialog.inputEditText!!.setText("Ala")
        nameDialog.getActionButton(DialogAction.POSITIVE).performClick()

        // The expected numbers fit the saved rows: 25 is quest 1's games (15 + 10), while the 30
        // below also counts quest 2's 5.
        assertEquals("25/70", activity.findViewById<TextView>(R.id.result_text).text.toString())
        assertEquals("30", activity.findViewById<TextView>(R.id.total_score).text.toString())
        // The play lasted 4725 − 1000 = 3725 seconds, that is 1 h 2 min 5 s, shown as 01:02:05.
        assertEquals("01:02:05", activity.findViewById<TextView>(R.id.total_time).text.toString())
        assertEquals("Ala", activity.findViewById<TextView>(R.id.diploma_name).text.toString())
        // takeIf turns an empty diploma into null, so the wait lasts until the entered name is in
        // the database.
        assertEquals("Ala", waitForValue { plays.findQuestPlayByQuestId(1)?.diploma?.takeIf { it.isNotEmpty() } })
        activity.findViewById<View>(R.id.share).performClick()
        val chooser = waitForValue { shadowOf(activity).nextStartedActivity }
        // The chooser wraps the send intent under EXTRA_INTENT, and the image Uri is that inner
        // intent's stream extra.
        val image = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // Only the authority and folder are compared, since the last segment (the file name) is
        // dropped before the check.
        assertEquals("content://pl.norririo.treespot.powiat_namyslowski/images/", image.toString().substringBeforeLast('/') + "/")
    }

    @Test
    fun theLevelsTheQuestsMapAndTheGameScreensOpenWithTheirExtras() {
        val levels = start(QuestLevelListActivity::class.java, Bundle())
        val levelList = levels.findViewById<RecyclerView>(R.id.list)
        // Children are counted only once the list holds all three levels.
        waitForValue { levelList.childCount.takeIf { it == 3 } }
        assertEquals(listOf("Beginner", "Explorer", "Master"), (0 until 3).map { levelList.getChildAt(it).findViewById<TextView>(R.id.level_name).text.toString() })

        val map = start(QuestMapActivity::class.java, Bundle())
        var googleMap: GoogleMap? = null
        // The callback stores the map once it is ready; the wait below retries until two markers
        // are placed.
        map.findViewById<MapView>(R.id.map_view).getMapAsync { googleMap = it }
        // One marker per quest, titled with the quest's name.
        assertEquals(listOf("Secrets of Namysłów", "Along the walls"), waitForValue { googleMap!!.markers.takeIf { it.size == 2 } }.map { it.title })

        val gameList = start(QuestGameListActivity::class.java, Bundle().putQuestId(1))
        val list = gameList.findViewById<RecyclerView>(R.id.list)
        waitForValue { list.childCount.takeIf { it == 3 } }
        // The second game row is clicked, and the started intent should carry that game as an
        // extra.
        list.getChildAt(1).performClick()
        val detailIntent = shadowOf(gameList).nextStartedActivity
        assertEquals("Castle", detailIntent.extras!!.getGame()!!.name)

        // The detail screen is built from the captured intent, so it gets exactly the extras the
        // list sent.
        val detail = Robolectric.buildActivity(QuestGameDetailActivity::class.java, detailIntent).setup().get()
        assertEquals("Castle", detail.findViewById<TextView>(R.id.quest_game_name).text)
        detail.findViewById<View>(R.id.start_game).performClick()
        // Starting the game from the detail screen opens the quiz activity.
        assertEquals(QuizGameActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
    }
}
