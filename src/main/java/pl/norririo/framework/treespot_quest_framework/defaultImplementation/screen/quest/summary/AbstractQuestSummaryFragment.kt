/*
 * Shows the summary of a quest whose id comes from the fragment arguments, and can play a fanfare
 * and host a send-game child fragment. The lifecycle sets the order of work: onCreate may start
 * the fanfare, onViewCreated subscribes to the view model's summary emitter, onResume asks the
 * view model to load the quest, and onPause stops the audio. Each loaded summary passes through an
 * overridable hook and is then bound on the main thread. A password dialog returns a password,
 * which is shown on screen and saved to the quest's stored play in the background.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.summary

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import github.com.coneey.rxaudiomanager.MediaManagerFactory
import github.com.coneey.rxaudiomanager.simpleMediaManager.SimpleMediaManager
import io.reactivex.android.schedulers.AndroidSchedulers
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.binder.BaseQuestSummaryBinder
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayConverter
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.manager.QuestPasswordManager
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.summary.password.PasswordDialog
import pl.norririo.framework.treespot_quest_framework.extensions.getQuestId
import pl.norririo.framework.treespot_quest_framework.extensions.putQuestId
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayRepository
import pl.norririo.library.android_utils_library.doAsync
import pl.norririo.library.android_utils_library.uiThread
import pl.norririo.library.state.ResponseState
import pl.norririo.library.view_utils_library.onClick

abstract class AbstractQuestSummaryFragment : ArgumentProcessorFragment() {
    /**
     * When a subclass gives a non-null fragment, it is added to the container on first view
     * creation, with the same quest id in its arguments.
     */
    open val sendGameFragment: AbstractSendGameSummaryFragment? = null
    /**
     * Built on first use. onPause always calls stop, so the manager is created by the first pause
     * even when no fanfare was played.
     */
    protected open val mediaManager: SimpleMediaManager by lazy {
        MediaManagerFactory.getMediaManager(context)
    }

    abstract val questSummaryBinder: BaseQuestSummaryBinder
    abstract val questViewModel: AbstractQuestSummaryViewModel

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the quest is requested again each time. A missing arguments
        // bundle gives 0, and then nothing is loaded.
        val questId = arguments?.getQuestId() ?: 0
        if (questId != 0) {
            questViewModel.loadQuest(questId)
        }
    }

    override fun onPause() {
        super.onPause()
        mediaManager.stop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing flag or missing arguments count as false, so the fanfare plays only when
        // PLAY_FANFARE is true.
        if (arguments?.getBoolean(PLAY_FANFARE) ?: false) {
            mediaManager.loadResourceMusic(R.raw.fanfare)
            mediaManager.start()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The child is added only on first creation, because after a restore the child fragment
        // manager brings the child back itself. Replacing it again would rebuild it.
        if (savedInstanceState == null) {
            val questId = arguments?.getQuestId() ?: 0
            sendGameFragment?.let {
                val bundle = Bundle().also {
                    it.putQuestId(questId)
                }
                it.arguments = bundle
                childFragmentManager.beginTransaction()
                    .replace(R.id.send_game_fragment_container, it).commit()
            }
        }
        // The map step runs on the emitter's own thread, before observeOn moves work to the main
        // thread. An error from the emitter or from the hook goes to
        // onLinkBeforeQuestSummaryLoadedError.
        compositeDisposable.add(
            questViewModel.getQuestWithPlayEmitter()
                    .map {
                        linkBeforeQuestSummaryLoaded(it)
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            {
                                onQuestSummaryLoaded(it)
                            }, {
                        onLinkBeforeQuestSummaryLoadedError(it)
                    }
                    )
        )
    }

    open fun onLinkBeforeQuestSummaryLoadedError(throwable: Throwable) {
        // A throwable with no localized message gives an empty failure text.
        forceActivityState(ResponseState.FAILURE(throwable.localizedMessage ?: ""))
    }

    open fun linkBeforeQuestSummaryLoaded(
            questSummary: QuestGameSummary
    ): QuestGameSummary {
        // By default the summary passes through unchanged. Subclasses can return an enriched or
        // replaced summary.
        return questSummary
    }

    open fun onQuestSummaryLoaded(questSummary: QuestGameSummary) {
        questSummaryBinder.bind(questSummary)

        // A tap handler is added only when the stored play password is not yet filled and the view
        // does not already show the "no password" message. For example, if the text equals that
        // message, the view stays inert.
        if (!QuestPasswordManager.isPasswordFilled(questSummary.questPlay?.password ?: "")) {
            if (questSummaryBinder.passwordTextView?.text.toString()
                    != BaseTreespotApplication.getString(R.string.msg_game_doesnt_have_password)) {
                questSummaryBinder.passwordTextView?.onClick {
                    PasswordDialog().apply {
                        val bundle = Bundle()
                        // The dialog gets the password text now on screen and the quest's full
                        // password.
                        bundle.putString(PasswordDialog.passwordTag, questSummaryBinder.passwordTextView?.text.toString())
                        bundle.putString(PasswordDialog.fullPasswordTag, questSummary.quest.password)
                        arguments = bundle
                        show(
                            this@AbstractQuestSummaryFragment.childFragmentManager,
                            this@AbstractQuestSummaryFragment.passwordDialog
                        )
                    }
                }
            }
        }
    }

    open fun bindPassword(password: String, fullPassword: String) {
        questSummaryBinder.bindPassword(password, fullPassword)
    }

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)

        // The listener is set whenever a PasswordDialog attaches, so a dialog recreated by the
        // fragment manager is wired up again too.
        if (childFragment is PasswordDialog) {
            childFragment.passwordListener = { dialogPassword ->
                bindPassword(dialogPassword.password, dialogPassword.fullPassword)
                val questId = arguments?.getQuestId() ?: 0
                doAsync {
                    val questPlayRepository = QuestPlayRepository(
                            QuestDatabaseManager,
                            QuestPlayConverter()
                    )
                    // A fresh repository loads the play for this quest id. Its password is
                    // replaced and saved only if the play exists.
                    val questPlay = questPlayRepository.findQuestPlayByQuestId(questId)
                    if (questPlay != null) {
                        questPlay.password = dialogPassword.password
                        questPlayRepository.updateQuestPlay(questPlay)
                    }
                    uiThread {
                        // Once the saved password counts as filled, the tap handler is replaced
                        // with an empty one, so further taps open no dialog.
                        if (QuestPasswordManager.isPasswordFilled(questPlay?.password ?: "")) {
                            questSummaryBinder.passwordTextView?.onClick { }
                        }
                    }
                }
            }
        }
    }

    companion object {
        const val PLAY_FANFARE = "PLAY_FANFARE"
    }

    /**
     * Fragment tag used when the password dialog is shown.
     */
    val passwordDialog = "passwordDialog"
}
