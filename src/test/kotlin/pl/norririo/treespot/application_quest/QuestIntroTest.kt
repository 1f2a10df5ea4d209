/*
 * Checks the quest intro screen in both account states. Signed out, it lists the quests, the
 * ranking and the sign-in entry; signed in, it shows the player's profile with points. Each test
 * first registers a player and sends one recorded play, so the ranking and the points have
 * something to show. The signed-in test moves the account into the signed-in session before the
 * activity is built. Results load in the background, so each check polls until the expected value
 * appears.
 */
package pl.norririo.treespot.application_quest

import android.content.Intent
import pl.norririo.treespot.application_basic.screen.guideDatabases
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import pl.norririo.framework.treespot_quest_database.createQuestDatabase
import pl.norririo.framework.treespot_quest_user_account.QuestUserData
import pl.norririo.library.userAccountLibrary.UserAccount
import pl.norririo.library.userAccountLibrary.UserSession
import pl.norririo.treespot.application_quest.screen.quest.intro.QuestIntroActivity
import pl.norririo.treespot.application_quest.screen.quest.intro.QuestIntroViewModel
import pl.norririo.treespot.application_quest.screen.quest.user_profile.register
import pl.norririo.treespot.application_quest.screen.quest.user_profile.sendPlay
import pl.norririo.treespot.application_quest.screen.quest.user_profile.sign_in.SignInActivity
import pl.norririo.treespot.application_basic.screen.waitForValue

/** The quest tab: the quests, the ranking's top and the signed-in player's points, or the sign-in buttons. */
@RunWith(RobolectricTestRunner::class)
class QuestIntroTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A recorded play for quest 1 in the JSON form passed to sendPlay. Both tests send it under a
     * newly registered player.
     */
    private val play = """{"ts":100,"te":1300,"lang":"en","q":1,"p":"OLD CASTLE","g":[{"ts":100,"g":1,"te":200,"h":0,"t":[{"a":["1374"],"tid":1,"so":1,"sk":0}]}]}"""

    @Before
    fun setUp() {
        guideDatabases()
        createQuestDatabase()
    }


    /**
     * Reads only the rows already laid out, so a list still loading gives fewer names than
     * expected.
     */
    private fun names(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.quest_name).text.toString() }

    @Test
    fun signedOutTheIntroShowsTheQuestsTheRankingAndTheSignInButtons() {
        // One registered player with one sent play gives the ranking the single row checked below.
        sendPlay(register("bartek"), play)
        val intro = Robolectric.buildActivity(QuestIntroActivity::class.java, Intent(app, QuestIntroActivity::class.java)).setup().get()
        val quests = intro.findViewById<RecyclerView>(R.id.quests_list)

        // The names are compared as a set, so their order is not checked. takeIf yields null until
        // both rows exist, which keeps the wait going.
        assertEquals(setOf("Secrets of Namysłów", "Along the walls"), waitForValue(200) { names(quests).takeIf { it.size == 2 } }.toSet())
        assertEquals(1, waitForValue(200) { intro.findViewById<RecyclerView>(R.id.players_list).adapter!!.itemCount.takeIf { it > 0 } })
        // Signed out, the started-quests list is hidden and the layout holding the sign-in buttons
        // is shown.
        assertEquals(View.GONE, intro.findViewById<View>(R.id.started_quests_list).visibility)
        assertEquals(View.VISIBLE, intro.findViewById<View>(R.id.not_logged_layout).visibility)
        intro.findViewById<View>(R.id.sign_in).performClick()
        // The click's intent is read from the shadow instead of opening the sign-in screen.
        assertEquals(SignInActivity::class.java.name, shadowOf(intro).nextStartedActivity.component!!.className)
    }

    @Test
    fun signedInTheIntroShowsThePlayersLevelAndPoints() {
        val token = register("anna")
        sendPlay(token, play)
        // Takes the account object from the running Koin context.
        val userAccount = KoinContextHandler.get().get<UserAccount<QuestUserData>>()
        userAccount.signIn(QuestUserData("anna", token))
        // The session changes asynchronously. The activity is built only once it reports
        // OnSignedIn, so the screen starts signed in.
        waitForValue(200) { (userAccount.userSession is UserSession.OnSignedIn).takeIf { it } }
        val intro = Robolectric.buildActivity(QuestIntroActivity::class.java, Intent(app, QuestIntroActivity::class.java).putExtras(Bundle())).setup().get()

        waitForValue(200) { intro.findViewById<View>(R.id.user_profile_layout).takeIf { it.visibility == View.VISIBLE } }
        assertEquals(View.GONE, intro.findViewById<View>(R.id.not_logged_layout).visibility)
        // The profile shows 1 for the single play sent for this player, with its label beside it.
        assertEquals("1", intro.findViewById<TextView>(R.id.points).text.toString())
        assertEquals("gra", intro.findViewById<TextView>(R.id.points_text).text.toString())
    }
}
