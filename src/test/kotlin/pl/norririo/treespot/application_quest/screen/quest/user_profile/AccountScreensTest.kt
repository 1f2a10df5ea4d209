/*
 * Tests the account screens (sign-up, sign-in, profile, statistics and ranking) against the
 * content server, with helpers shared across the package. Accounts and plays are created on the
 * server first through register and sendPlay, and the screens then read or write them. The session
 * is always read through userAccount, which looks it up in Koin each time, so it follows the app
 * across restartApp. Screens that work in the background are awaited with waitFor on the view
 * state they are expected to reach.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile

import android.app.Activity
import pl.norririo.treespot.application_basic.screen.guideDatabases
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.norririo.framework.treespot_database.ContentServer
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_database.createQuestDatabase
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayRepository
import pl.norririo.library.units_library.time.Second
import pl.norririo.library.units_library.time.UnitInitProvider
import pl.norririo.framework.treespot_quest_user_account.QuestUserData
import pl.norririo.framework.treespot_quest_user_account.UserAccountModule
import pl.norririo.framework.treespot_quest_user_account.network.UserAccountNetworking
import pl.norririo.framework.treespot_quest_user_account.signUp.SignUpRequest
import pl.norririo.framework.treespot_quest_user_account.signUp.SignUpResponse
import pl.norririo.library.userAccountLibrary.UserAccount
import pl.norririo.library.userAccountLibrary.UserAccountContentProvider
import pl.norririo.library.userAccountLibrary.UserSession
import pl.norririo.treespot.application_basic.screen.start
import pl.norririo.treespot.application_basic.screen.waitFor
import pl.norririo.treespot.application_quest.R
import pl.norririo.treespot.application_quest.screen.quest.level.QuestLevelListActivity
import pl.norririo.treespot.application_quest.screen.quest.user_profile.ranking.RankingActivity
import pl.norririo.treespot.application_quest.screen.quest.user_profile.ranking.RankingViewModel
import pl.norririo.treespot.application_quest.screen.quest.user_profile.sign_in.SignInActivity
import pl.norririo.treespot.application_quest.screen.quest.user_profile.sign_in.SignInViewModel
import pl.norririo.treespot.application_quest.screen.quest.user_profile.sign_up.SignUpActivity
import pl.norririo.treespot.application_quest.screen.quest.user_profile.statistics.QuestStatisticsListActivity
import pl.norririo.treespot.application_quest.screen.quest.user_profile.sign_up.SignUpViewModel

/** A restart of the app: the new process starts Koin again through App.onCreate. */
fun restartApp() {
    // Koin must be stopped first, otherwise starting it again in onCreate fails because a context
    // is already running.
    stopKoin()
    RuntimeEnvironment.getApplication().onCreate()
}

/**
 * A getter, not a stored value, so each read takes the instance from the current Koin context,
 * including the new one after a restart.
 */
val userAccount: UserAccount<QuestUserData> get() = KoinContextHandler.get().get()

/** Registers an account on the stand-in through the app's networking and returns its token. */
fun register(login: String, password: String = "secret1") = runBlocking {
    // The same password is sent as the password and as the confirmation, with the e-mail built
    // from the login.
    KoinContextHandler.get().get<UserAccountNetworking>().signUp(SignUpRequest(login, password, password, "$login@example.pl"))
} .let { (it as SignUpResponse.Success).authorization.token }

/** Sends a finished play to the stand-in as the save call does. */
fun sendPlay(token: String, data: String) {
    // The token and the play are sent as multipart form fields.
    val body = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("token", token).addFormDataPart("data", data).build()
    // The call is synchronous, and close releases the response; its status is not checked.
    OkHttpClient().newCall(Request.Builder().url("http://tourism.example/quest/api/save").post(body).build()).execute().close()
}

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    @Before
    fun databases() = guideDatabases()


    private fun SignUpActivity.fill(login: String, password: String, confirm: String) {
        findViewById<EditText>(R.id.login).setText(login)
        findViewById<EditText>(R.id.password).setText(password)
        findViewById<EditText>(R.id.confirm_password).setText(confirm)
        findViewById<EditText>(R.id.email_address).setText("$login@example.pl")
        // All four fields are set before the click, so each attempt replaces the previous one's
        // values.
        findViewById<View>(R.id.sign_up).performClick()
    }

    @Test
    fun signUpSignsTheNewAccountInAndShowsTheServersFieldErrors() {
        val mismatched = start(SignUpActivity::class.java, android.os.Bundle())
        // With an empty login the e-mail becomes "@example.pl" and the password has only 3
        // characters, so three errors are expected at once.
        mismatched.fill("", "abc", "abc")
        waitFor { mismatched.shown(R.id.errors) }
        assertEquals("Podaj login\nHasło musi mieć co najmniej 6 znaków\nPodaj poprawny adres e-mail\n", mismatched.text(R.id.errors))
        mismatched.fill("anna", "secret1", "secret2")
        // The error view is already showing from the first attempt, so the wait is on the text
        // changing and not on it being visible.
        waitFor { mismatched.text(R.id.errors).startsWith("Hasła") }
        assertEquals("Hasła nie są takie same\n", mismatched.text(R.id.errors))

        mismatched.fill("anna", "secret1", "secret1")
        // A successful sign-up closes the screen and leaves the new account signed in.
        waitFor { mismatched.isFinishing }
        assertTrue(mismatched.isFinishing)
        assertEquals("anna", (userAccount.userSession as UserSession.OnSignedIn).userData.login)

        val taken = start(SignUpActivity::class.java, android.os.Bundle())
        // The same login is sent again, and this time the server's field error is shown.
        taken.fill("anna", "secret1", "secret1")
        waitFor { taken.shown(R.id.errors) }
        assertEquals("Ten login jest już zajęty\n", taken.text(R.id.errors))
    }

    /** Quest 1 played: the town hall's first task solved and its second skipped, no hint; the castle's photo task solved after a hint. */
    private val play = """{"ts":100,"te":1300,"lang":"pl","q":1,"p":"ALTE B_RG","g":[{"ts":100,"g":1,"te":200,"h":0,"t":[{"a":["1374"],"tid":1,"so":1,"sk":0},{"a":[],"tid":2,"so":0,"sk":1}]},{"ts":200,"g":2,"te":300,"h":1,"t":[{"a":["4"],"tid":3,"so":1,"sk":0}]}]}"""

    @Test
    fun signInWritesTheAccountsPlaysIntoTheQuestDatabase() {
        // Sign-in writes the account's plays into the quest database, so the database has to exist
        // first.
        createQuestDatabase()
        sendPlay(register("anna"), play)
        val signIn = start(SignInActivity::class.java, android.os.Bundle())
        fun signIn(password: String) {
            signIn.findViewById<EditText>(R.id.login).setText("anna")
            signIn.findViewById<EditText>(R.id.password).setText(password)
            signIn.findViewById<View>(R.id.sign_in).performClick()
        }
        // A wrong password shows the error and leaves the session unchanged.
        signIn("wrong1")
        waitFor { signIn.shown(R.id.errors) }
        assertEquals("Błędny login lub hasło\n", signIn.text(R.id.errors))

        signIn("secret1")
        waitFor { signIn.isFinishing }
        assertEquals("anna", (userAccount.userSession as UserSession.OnSignedIn).userData.login)
        val questPlay = QuestPlayRepository(QuestDatabaseManager).findQuestPlayByQuestId(1)!!
        // The play's score, 20, matches the sum of its two games' scores checked below (15 + 5).
        assertEquals(listOf(Second(100), Second(1300), "ALTE B_RG", 20), listOf(questPlay.timeStart, questPlay.timeEnd, questPlay.password, questPlay.score))
        val games = QuestPlayGameRepository(QuestDatabaseManager)
        val townHall = games.findQuestPlayGameByQuestGameId(1)!!
        // The first game's row is linked to the saved play and records one solved and one skipped
        // task.
        assertEquals(listOf(questPlay.id, 15, 1, 1), listOf(townHall.questPlayId, townHall.score, townHall.tasksSolved, townHall.taskSkipped))
        assertEquals(5, games.findQuestPlayGameByQuestGameId(2)!!.score)

        val again = start(SignInActivity::class.java, android.os.Bundle())
        // From sign-in, the create-account button opens sign-up and closes sign-in.
        again.findViewById<View>(R.id.create_account).performClick()
        assertEquals(SignUpActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        assertTrue(again.isFinishing)
    }

    @Test
    fun profileShowsTheUsersLevelAndRankFromTheServerAndSignsOut() {
        createQuestDatabase()
        val token = register("anna")
        sendPlay(token, play)
        // Signs in directly with the token, without going through the sign-in screen.
        userAccount.signIn(QuestUserData("anna", token))
        waitFor { userAccount.userSession is UserSession.OnSignedIn }
        val profile = start(UserProfileActivity::class.java, android.os.Bundle())
        waitFor { profile.text(R.id.user_name) == "anna" }
        assertEquals(listOf("a", "20", "1", "Beginner", "Brakuje 49 punktów do poziomu Explorer", "1", "2", "1", "0"),
            listOf(R.id.circle_letter, R.id.user_points, R.id.place_in_ranking, R.id.level_name, R.id.next_level_text,
                R.id.finished_games, R.id.solved_tasks, R.id.used_hints, R.id.discovered_passwords).map { profile.text(it) })
        // The sent play spans 1300 − 100 = 1200 seconds, shown as 20 min.
        assertEquals("20 min", profile.text(R.id.total_time))

        profile.findViewById<View>(R.id.see_levels).performClick()
        assertEquals(QuestLevelListActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
        profile.findViewById<View>(R.id.sign_out).performClick()
        // Sign-out completes on the main looper before the session is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(profile.isFinishing && userAccount.userSession is UserSession.OnSignedOut)
    }

    @Test
    fun statisticsListTheFinishedQuestsWithTheirPoints() {
        createQuestDatabase()
        val plays = QuestPlayRepository(QuestDatabaseManager)
        plays.saveQuestPlay(QuestPlay(questId = 1, timeStart = Second(100), timeEnd = Second(200), score = 20)).blockingGet()
        // This play has no end time, so it is left out of the finished quests and only quest 1 is
        // listed.
        plays.saveQuestPlay(QuestPlay(questId = 2, timeStart = Second(100), score = 5)).blockingGet()
        val list = start(QuestStatisticsListActivity::class.java, android.os.Bundle()).findViewById<ListView>(R.id.statistics_list)
        waitFor { list.adapter != null }
        assertEquals(listOf("Secrets of Namysłów: 20 pkt"), (0 until list.adapter.count).map { list.adapter.getItem(it) })
    }

    @Test
    fun sessionSurvivesARestartOfTheApp() {
        userAccount.signIn(QuestUserData("anna", register("anna")))
        // The session must come back after Koin is rebuilt, so it is read again through the new
        // context.
        restartApp()
        waitFor { userAccount.userSession is UserSession.OnSignedIn }
        assertEquals("anna", (userAccount.userSession as UserSession.OnSignedIn).userData.login)
    }

    private fun RankingActivity.rows(): List<String> {
        val list = findViewById<RecyclerView>(R.id.ranking_list)
        // The layout pass creates the row views, and only rows that are children of the list are
        // read.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .map { "${it.findViewById<TextView>(R.id.position).text} ${it.findViewById<TextView>(R.id.user_name).text} ${it.findViewById<TextView>(R.id.score).text}" }
    }

    @Test
    fun rankingListsThePlayersAndPinsTheUsersOwnRow() {
        val empty = start(RankingActivity::class.java, android.os.Bundle())
        // With no plays on the server yet, the empty-ranking layout is shown.
        waitFor { empty.shown(R.id.layout_empty_ranking) }
        assertTrue(empty.shown(R.id.layout_empty_ranking))

        val anna = register("anna")
        sendPlay(anna, """{"ts":100,"te":1300,"lang":"pl","q":1,"p":"AB","g":[{"ts":100,"g":1,"te":200,"h":0,"t":[{"a":["1374"],"tid":1,"so":1,"sk":0}]}]}""")
        // olek's play covers quest 2's game 4 with no tasks, and the ranking expects 5 points for
        // it.
        sendPlay(register("olek"), """{"ts":100,"te":1300,"lang":"pl","q":2,"p":"AB","g":[{"ts":100,"g":4,"te":200,"h":0,"t":[]}]}""")
        // The signed-in login decides which row is the user's own.
        userAccount.signIn(QuestUserData("olek", "any"))
        waitFor { userAccount.userSession is UserSession.OnSignedIn }
        val ranking = start(RankingActivity::class.java, android.os.Bundle())
        waitFor { ranking.rows().size == 2 }
        // The user's own row shows Ty instead of the login.
        assertEquals(listOf("1. anna 15", "2. Ty 5"), ranking.rows())
        assertTrue(ranking.shown(R.id.user_ranking))
        // The pinned row repeats the user's position in the list, 2.
        assertEquals("2.", ranking.findViewById<View>(R.id.user_ranking).findViewById<TextView>(R.id.position).text.toString())
    }

    @Test
    fun rankingShowsTheErrorAndRetries() {
        // The server data is replaced with a table that cannot be read, so loading the ranking
        // fails.
        ContentServer.data.writeText("table broken id:INTEGER\nnot a number\n")
        val ranking = start(RankingActivity::class.java, android.os.Bundle())
        waitFor { ranking.shown(R.id.try_again) }
        assertEquals(ranking.getString(R.string.error_occurred), ranking.text(R.id.info_text))

        // Restoring the server data lets the retry succeed, and with no plays the empty layout
        // replaces the error.
        ContentServer.reset()
        ranking.findViewById<View>(R.id.try_again).performClick()
        waitFor { ranking.shown(R.id.layout_empty_ranking) }
        assertTrue(!ranking.shown(R.id.try_again) && ranking.shown(R.id.layout_empty_ranking))
    }
}
