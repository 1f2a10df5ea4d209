/*
 * Shows the summary of a finished quest: solved-task progress, the collected password as letter
 * tiles, the finish time and a button that opens the diploma screen. The base fragment drives
 * loading. This class supplies the view model, binder and layout, then fills the rest in
 * onQuestSummaryLoaded. The password dialog runs as a child fragment. Its result rebinds the
 * tiles, saves the password to the quest play on a background thread, and updates the diploma
 * button through the bindPassword override.
 */
package pl.norririo.treespot.application_quest.screen.quest.summary

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.fragment_quest_summary_new.view.*
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.treespot_quest_framework.binder.BaseQuestSummaryBinder
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.manager.QuestPasswordManager
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.summary.AbstractQuestSummaryFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.summary.AbstractQuestSummaryViewModel
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.summary.AbstractSendGameSummaryFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.summary.QuestGameSummary
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame
import pl.norririo.framework.treespot_quest_framework.extensions.getQuestId
import pl.norririo.framework.treespot_quest_framework.extensions.putQuest
import pl.norririo.framework.treespot_quest_framework.extensions.putQuestPlay
import pl.norririo.framework.treespot_quest_framework.extensions.putQuestPlayGames
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayConverter
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayRepository
import pl.norririo.library.android_utils_library.ParentActivityDelegate
import pl.norririo.library.android_utils_library.doAsync
import pl.norririo.library.android_utils_library.uiThread
import pl.norririo.library.view_utils_library.hideView
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.library.view_utils_library.showView
import pl.norririo.treespot.application_quest.R
import pl.norririo.treespot.application_quest.screen.quest.diploma.QuestGetDiplomaActivity

class QuestSummaryFragment : AbstractQuestSummaryFragment() {

    /**
     * Resolved through ParentActivityDelegate; used once the summary loads to pass the quest name
     * up to the parent activity.
     */
    private val titleListener: OnTitleLoaded by ParentActivityDelegate()

    override val sendGameFragment: AbstractSendGameSummaryFragment? = SendGameSummaryFragment()

    /**
     * Lazy, so the view model is fetched only on first access and is scoped to this fragment.
     */
    override val questViewModel: AbstractQuestSummaryViewModel by lazy {
        ViewModelProviders.of(this).get(QuestSummaryViewModel::class.java)
    }

    override val questSummaryBinder: BaseQuestSummaryBinder by lazy {
        // Lazy because it casts the fragment's view to ViewGroup, so it must not be first touched
        // before the view exists.
        object : BaseQuestSummaryBinder(view as ViewGroup, context) {
            override fun handleSolvedTasks(textView: TextView, quest: Quest, playGames: List<QuestPlayGame>) {
                // Total tasks across all games, with a null games list or null tasks counting as
                // 0; games with 3 and 2 tasks give 5.
                val tasksCount = quest.games?.sumBy { it.tasks?.size ?: 0 } ?: 0
                // With play games that solved 2 and 1 tasks, the label reads "3/5" and the
                // progress bar shows 3 out of a maximum of 5.
                val solvedCount = playGames.sumBy { it.tasksSolved }
                textView.text = "$solvedCount/$tasksCount"
                requireView().solved_tasks_progress.progressMax = tasksCount.toFloat()
                requireView().solved_tasks_progress.progress = solvedCount.toFloat()
            }

            override fun bindPassword(password: String, fullPassword: String) {
                // Cleared first so that rebinding after the dialog returns does not add the tiles
                // a second time.
                requireView().password_flex_layout.removeAllViews()
                password.forEach {
                    // Each character picks a tile: a space gives a gap, an underscore gives an
                    // empty slot, and anything else gives a filled tile showing that letter, so
                    // "A_ B" becomes filled, empty, gap, filled.
                    val view = when (it.toString()) {
                        " " -> layoutInflater.inflate(R.layout.letter_space, requireView().password_flex_layout, false)
                        "_" -> layoutInflater.inflate(R.layout.letter_empty, requireView().password_flex_layout, false)
                        else -> {
                            val letterFilledView = layoutInflater.inflate(R.layout.letter_filled, requireView().password_flex_layout, false)
                            letterFilledView.findViewById<TextView>(R.id.letter_text).text = it.toString()
                            letterFilledView
                        }
                    }
                    requireView().password_flex_layout.addView(view)
                }
                if (QuestPasswordManager.isPasswordFilled(password)) {
                    requireView().fill_in_password.hideView()
                    requireView().full_password_text.showView()
                } else {
                    requireView().fill_in_password.showView()
                    requireView().full_password_text.hideView()
                }
                // The click handler is set again on every bind, so the dialog always opens with
                // the latest partial password and the full password.
                requireView().fill_in_password.onClick {
                    val dialog = QuestPasswordDialog()
                    dialog.arguments = Bundle().apply {
                        putString(QuestPasswordDialog.passwordTag, password)
                        putString(QuestPasswordDialog.fullPasswordTag, fullPassword)
                    }
                    // Shown on the child fragment manager so that onAttachFragment can hook its
                    // result listener.
                    dialog.show(childFragmentManager, passwordDialog)
                }
            }
        }
    }

    override val layoutId: Int = R.layout.fragment_quest_summary_new

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        if (childFragment is QuestPasswordDialog) {
            // Hooked here because the dialog is attached as a child fragment, which lets the
            // listener be set before the dialog can report a result.
            childFragment.passwordListener = {
                bindPassword(it.password, it.fullPassword)
                val questId = arguments?.getQuestId() ?: 0
                doAsync {
                    // Lookup and update run off the main thread; if no play exists for the id,
                    // nothing is saved.
                    val questPlayRepository = QuestPlayRepository(QuestDatabaseManager, QuestPlayConverter())
                    val questPlay = questPlayRepository.findQuestPlayByQuestId(questId)?.apply {
                        password = it.password
                    }
                    questPlay?.let {
                        questPlayRepository.updateQuestPlay(it)
                    }
                    // The result is checked back on the UI thread, using the password that was
                    // stored on the play.
                    uiThread {
                        val password = questPlay?.password ?: ""
                        if (QuestPasswordManager.isPasswordFilled(password)) {
                            // Replace the click action with a no-op once the password is complete
                            questSummaryBinder.passwordTextView?.onClick { }
                        }
                    }
                }
            }
        }
    }

    override fun onQuestSummaryLoaded(questSummary: QuestGameSummary) {
        super.onQuestSummaryLoaded(questSummary)
        // The quest name goes to the parent activity, which shows it as the title.
        titleListener.onTitleLoaded(questSummary.quest.name)
        val questPlay = questSummary.questPlay
        val password = questPlay?.password ?: ""
        // The diploma button is shown only once the saved password is complete.
        prepareDiplomaButton(password)
        if (questPlay != null) {
            // The end time is converted to milliseconds and formatted twice, as day, month and
            // year and as a 24-hour time, with the default locale.
            val dateEnd = Date(questPlay.timeEnd.toMillisecond().value)
            val dateEndFormatted = SimpleDateFormat("dd MMM yyyy").format(dateEnd)
            val timeEndFormatted = SimpleDateFormat("HH:mm").format(dateEnd)
            requireView().time_end_text.showView()
            requireView().time_end_text.text = getString(R.string.msg_you_have_finished_the_game, dateEndFormatted, timeEndFormatted)
        } else {
            requireView().time_end_text.hideView()
        }
        requireView().get_diploma.onClick {
            // Copies the summary's play games into a new mutable list before they are put into the
            // bundle.
            val questPlayGames = mutableListOf<QuestPlayGame>().apply {
                addAll(questSummary.playGames)
            }
            // Replaces the play's password in memory with the quest's full password before handing
            // it to the diploma screen; this is not written to the database here.
            questPlay?.password = questSummary.quest.password
            if (questPlay != null) {
                val bundle = Bundle()
                        .putQuest(questSummary.quest)
                        .putQuestPlay(questPlay)
                        .putQuestPlayGames(questPlayGames)
                val intent = Intent(context, QuestGetDiplomaActivity::class.java)
                intent.putExtras(bundle)
                context.startWithDefaultAnimation(intent)
            } else {
                // Without a quest play there is nothing to build the diploma from, so only an
                // error toast is shown.
                Toast.makeText(context, R.string.error_occurred, Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun prepareDiplomaButton(password: String) {
        if (QuestPasswordManager.isPasswordFilled(password)) {
            requireView().get_diploma.visibility = View.VISIBLE
        } else {
            // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
            requireView().get_diploma.visibility = View.GONE
        }
    }

    /**
     * Keeps the diploma button in step whenever the tiles are rebound, including after the dialog
     * returns a new password.
     */
    override fun bindPassword(password: String, fullPassword: String) {
        super.bindPassword(password, fullPassword)
        prepareDiplomaButton(password)
    }

}
