/*
 * Runs a quest from location fixes and dialog answers. onViewCreated loads the quest, marks games
 * that have a stored play as played, and starts location updates. refresh redraws the map and
 * picks the help, and onLocation offers the start or a reached game. Dialog buttons reach
 * dialogAction, which starts the quest or opens a game. The game dialog's result comes back to
 * onGamePlayed, which updates the password, the score and the stored play.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest

import android.location.Location
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment

import com.google.android.gms.location.LocationRequest
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_framework.BaseQuestApplication
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayConverter
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayGameConverter
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.base.AbstractGameFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.description_panel.AbstractQuestDescriptionFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.dialog.AbstractGameDialog
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.dialog.DialogInfo
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.dialog.DialogManager
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.dialog.DialogType
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.manager.QuestPasswordManager
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.map.BaseQuestMapFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.AbstractQuestViewModel
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame
import pl.norririo.framework.treespot_quest_framework.extensions.getQuestId
import pl.norririo.framework.treespot_quest_framework.extensions.putGame
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayRepository
import pl.norririo.framework.treespot_quest_framework.settings.AbstractQuestSettings
import pl.norririo.library.location_provider_library.location.LocationState
import pl.norririo.library.units_library.time.Second

/**
 * The quest played on the map. Before the start the player walks to the start point (or starts
 * from afar with the help); then each game opens when the player comes within the settings'
 * distance of its point, the help showing the next game's marker or running it from afar (the game
 * then gives no bonus). A finished game reveals its share of the password; the last one ends the
 * quest. The plays are written to quest_play and quest_play_game.
 */
abstract class AbstractQuestGameFragment : ArgumentProcessorFragment() {
    abstract val questViewModel: AbstractQuestViewModel
    abstract var descriptionFragment: AbstractQuestDescriptionFragment
    abstract var mapFragment: BaseQuestMapFragment
    /**
     * Reused for every game opened; openGame replaces its arguments, and onAttachFragment links
     * its result to onGamePlayed.
     */
    abstract val gameDialog: AbstractGameDialog

    /**
     * Called from onGamePlayed once the last game's end time is stored; no password dialog or
     * refresh follows.
     */
    abstract fun onQuestFinished(quest: Quest)

    private val playRepository by lazy { QuestPlayRepository(QuestDatabaseManager, QuestPlayConverter()) }
    private val playGameRepository by lazy { QuestPlayGameRepository(QuestDatabaseManager, QuestPlayGameConverter()) }
    private var quest: Quest? = null
    private var play: QuestPlay? = null
    /**
     * Ids of games with a stored play or finished in this fragment; it only grows, and nextGame
     * and the visited markers come from it.
     */
    private val playedGameIds = mutableSetOf<Int>()
    /**
     * Ids of games whose marker the player chose to reveal; opening such a game records
     * SHOW_MARKER help.
     */
    private val shownGameIds = mutableSetOf<Int>()
    private var location: Location? = null
    /** The game whose point the player has reached, offered in the MOVE_TO_GAME dialog. */
    private var reachedGame: QuestGame? = null
    /**
     * Never reset, so the ARRIVED_AT_START dialog appears once per fragment instance rather than
     * on every fix in range.
     */
    private var arrivedAtStart = false

    val questSettings: AbstractQuestSettings
        get() = (requireContext().applicationContext as BaseQuestApplication).questSettings

    private val games: List<QuestGame> get() = quest?.games.orEmpty()
    /**
     * The help buttons always target this first unplayed game in list order, while onLocation may
     * offer any unplayed game in range. For example, with games 3, 7 and 9 and game 3 played, this
     * gives 7 even if 9 is nearer.
     */
    private val nextGame: QuestGame? get() = games.firstOrNull { it.id !in playedGameIds }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Adds the children only on a fresh view; commitNow makes them present before any quest
        // data reaches showQuest.
        if (childFragmentManager.findFragmentById(R.id.quest_map_container) == null)
            childFragmentManager.beginTransaction()
                .replace(R.id.quest_map_container, mapFragment)
                .replace(R.id.quest_description_container, descriptionFragment)
                .commitNow()
        // Each emission replaces the quest, then finds its games with a stored play on the io
        // scheduler before onQuestLoaded runs on the main thread.
        questViewModel.questLiveData.observe(viewLifecycleOwner) { (quest, play) ->
            this.quest = quest
            compositeDisposable.add(io.reactivex.Single.fromCallable {
                quest.games.orEmpty().filter { playGameRepository.findQuestPlayGameByQuestGameId(it.id) != null }.map { it.id }
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { played ->
                playedGameIds.addAll(played)
                onQuestLoaded(quest, play ?: QuestPlay(questId = quest.id))
            })
        }
        // Missing arguments ask for id 0; when no quest matches, nothing is posted and the screen
        // stays without a quest.
        questViewModel.loadQuest(arguments?.getQuestId() ?: 0)
        // Asks for a fix every 10 s and at most every 5 s; states other than Success are skipped
        // and a stream error is only printed.
        compositeDisposable.add(observeUserLocation(LocationRequest.create().setInterval(10000).setFastestInterval(5000))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ if (it is LocationState.Success) onLocation(it.location) }, { it.printStackTrace() }))
    }

    open fun onQuestLoaded(quest: Quest, questPlay: QuestPlay) {
        play = questPlay
        refresh()
    }

    /** The help the game offers changed; the map and the panel show its button. */
    open fun onHelpTypeChanged(helpType: HelpType) {
        mapFragment.setHelpListener(helpType)
    }

    private fun refresh() {
        val quest = quest ?: return
        // Only NOT_STARTED counts as not started, so a null play is treated as started here.
        val started = play?.state != QuestPlay.QuestState.NOT_STARTED
        mapFragment.showQuest(quest, started, playedGameIds, shownGameIds)
        // Checked in order: before the start, only MOVE_TO_START; with no unplayed game, NONE; if
        // the next game's marker was revealed, MOVE_TO_GAME to run it from afar; otherwise
        // SHOW_MARKER.
        onHelpTypeChanged(when {
            !started -> HelpType.MOVE_TO_START
            nextGame == null -> HelpType.NONE
            nextGame!!.id in shownGameIds -> HelpType.MOVE_TO_GAME
            else -> HelpType.SHOW_MARKER
        })
        location?.let { onLocation(it) }
    }

    private fun onLocation(location: Location) {
        this.location = location
        val quest = quest ?: return
        val play = play ?: return
        // Compared with Location.distanceTo, which is in metres; one radius serves the start and
        // every game.
        val distance = questSettings.defaultDistance
        if (play.state == QuestPlay.QuestState.NOT_STARTED) {
            if (!arrivedAtStart && location.distanceTo(quest.position) <= distance) {
                arrivedAtStart = true
                showDialog(questSettings.ARRIVED_AT_START)
            }
        } else if (reachedGame == null) {
            // While a reached game waits, no other game is checked; onGamePlayed clears it. Games
            // are tried in list order, so with two in range the earlier one is offered, and each
            // assignment shows the MOVE_TO_GAME dialog.
            reachedGame = games.firstOrNull { it.id !in playedGameIds && location.distanceTo(it.position()) <= distance }
                ?.also { showDialog(questSettings.MOVE_TO_GAME) }
        }
    }

    private fun QuestGame.position() = Location("").also {
        it.latitude = latitude
        it.longitude = longitude
    }

    private fun showDialog(info: DialogInfo) = DialogManager.init(info).show(childFragmentManager, DIALOG)

    /** What the positive button of a game dialog does; fromHint is true for the dialogs of the help buttons. */
    fun dialogAction(type: DialogType, fromHint: Boolean) {
        // ARRIVED_AT_START and MOVE_TO_START both start the quest. MARKER_SHOW reveals nextGame's
        // marker and redraws, which turns the help into MOVE_TO_GAME. RUN_GAME opens nextGame,
        // recording MOVE_TO_GAME help. MOVE_TO_GAME opens the reached game, recording SHOW_MARKER
        // if its marker was revealed and NO_HELP otherwise. PASSWORD, RESET_GAME and the other
        // types do nothing here.
        when (type) {
            DialogType.ARRIVED_AT_START, DialogType.MOVE_TO_START -> startQuest()
            DialogType.MARKER_SHOW -> nextGame?.let {
                shownGameIds += it.id
                refresh()
            }
            DialogType.RUN_GAME -> nextGame?.let { openGame(it, QuestPlayGame.HelpUsed.MOVE_TO_GAME) }
            DialogType.MOVE_TO_GAME -> reachedGame?.let {
                openGame(it, if (it.id in shownGameIds) QuestPlayGame.HelpUsed.SHOW_MARKER else QuestPlayGame.HelpUsed.NO_HELP)
            }
            else -> Unit
        }
    }

    /**
     * Stamps the start in whole seconds, sets the end to 0 and hides every letter of the quest's
     * password. A play with id 0 is inserted and replaced by what the repository returns; any
     * other play is updated.
     */
    private fun startQuest() {
        val quest = quest ?: return
        val started = (play ?: QuestPlay(questId = quest.id)).copy(
            timeStart = Second(System.currentTimeMillis() / 1000), timeEnd = Second(0),
            password = QuestPasswordManager.preparePassword(quest.password))
        play = if (started.id == 0) playRepository.saveQuestPlay(started).blockingGet() else started.also { playRepository.updateQuestPlay(it) }
        refresh()
    }

    private fun openGame(game: QuestGame, helpUsed: QuestPlayGame.HelpUsed) {
        // The help goes in as its ordinal under AbstractGameFragment.HELP_USED; the dialog hands
        // these arguments on to its game fragment.
        gameDialog.arguments = Bundle().putGame(game).apply { putInt(AbstractGameFragment.HELP_USED, helpUsed.ordinal) }
        gameDialog.show(childFragmentManager, GAME_DIALOG)
    }

    /** A game was played: its letters of the password are revealed, and the last game ends the quest. */
    private fun onGamePlayed(playGame: QuestPlayGame) {
        val quest = quest ?: return
        val current = play ?: return
        reachedGame = null
        // Added before nextGame is read, so finished is true exactly when this was the last
        // unplayed game.
        playedGameIds += playGame.questGameId
        val game = games.first { it.id == playGame.questGameId }
        // A game is fully solved only when the solved count equals its task count; a game with
        // null tasks never is.
        val allSolved = playGame.tasksSolved == game.tasks?.size
        // Example: with 4 games, the game at index 1 reveals the 2nd, 6th, 10th and later letters,
        // counting letters only and skipping spaces. Without ALWAYS_SHOW, a partly solved game
        // reveals nothing and the password stays as it was.
        val password = if (questSettings.passwordMode == AbstractQuestSettings.PasswordMode.ALWAYS_SHOW || allSolved)
            QuestPasswordManager.revealLetters(quest.password, current.password, games.indexOf(game), games.size)
        else current.password
        val finished = nextGame == null
        val updated = current.copy(password = password, score = current.score + playGame.scoreGame,
            timeEnd = if (finished) Second(System.currentTimeMillis() / 1000) else current.timeEnd)
        playRepository.updateQuestPlay(updated)
        play = updated
        if (finished) onQuestFinished(quest)
        else {
            if (password != current.password) showDialog(questSettings.getPasswordType(password, current.password))
            refresh()
        }
    }

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        when (childFragment) {
            is AbstractGameDialog -> childFragment.onGameFinished = { onGamePlayed(it) }
            is DialogManager -> childFragment.info?.dialogType?.let { type ->
                childFragment.leftButtonListener = { dialogAction(type, false) }
            }
        }
    }

    private companion object {
        const val DIALOG = "questDialog"
        const val GAME_DIALOG = "gameDialog"
    }
}
