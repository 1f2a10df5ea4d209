/*
 * Concrete quest game screen that plugs its own view model, description panel, map and game dialog
 * into the framework's abstract quest game fragment. When a quest finishes, it records the quest
 * id as a game to send and shows an end dialog carrying that id. When that dialog is attached as a
 * child, this fragment sets its callbacks: closing finishes the activity, and the summary choice
 * also opens the summary screen with fanfare. After a quest loads, and whenever the help type
 * changes, the description fragment is cast to its concrete type to connect dialog actions and
 * help listeners.
 */
package pl.norririo.treespot.application_quest.game.quest_game

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.AbstractQuestGameFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.HelpType
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.description_panel.AbstractQuestDescriptionFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.dialog.AbstractGameDialog
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.map.BaseQuestMapFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.AbstractQuestViewModel
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.summary.AbstractQuestSummaryFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.send_game.GamesPreferences
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.framework.treespot_quest_framework.extensions.putQuestId
import pl.norririo.treespot.application_quest.R
import pl.norririo.treespot.application_quest.game.map.QuestMapFragment
import pl.norririo.treespot.application_quest.screen.quest.summary.QuestSummaryActivity

class QuestGameFragment : AbstractQuestGameFragment() {

    override val layoutId = R.layout.fragment_main_quest_game

    /**
     * Created on first access and scoped to this fragment, so it survives configuration changes
     * with it.
     */
    override val questViewModel: AbstractQuestViewModel by lazy {
        ViewModelProviders.of(this)[QuestGameDetailViewModel::class.java]
    }

    override var descriptionFragment: AbstractQuestDescriptionFragment = DescriptionFragment()

    override var mapFragment: BaseQuestMapFragment = QuestMapFragment()

    override fun onQuestFinished(quest: Quest) {

        // Queued before the dialog is shown, so the game stays marked for sending even if the user
        // never presses a dialog button.
        GamesPreferences().addGameToSend(quest.id.toString())

        QuestEndGameDialog().apply {
            arguments = Bundle().apply {
                putQuestId(quest.id)
            }
            // Shown through the child fragment manager so that onAttachFragment below receives the
            // dialog and sets its click callbacks.
            show(this@QuestGameFragment.childFragmentManager, "quest_end_dialog")
        }
    }

    override val gameDialog: AbstractGameDialog = GameDialog()

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)

        if (childFragment is QuestEndGameDialog) {
            childFragment.onCloseClick = {
                finishActivity()
            }
            // The activity is finished first; the summary then gets the quest id passed back by
            // the dialog plus a flag telling it to play fanfare.
            childFragment.onSummaryClick = { questId ->
                finishActivity()
                context.startWithBundle(Bundle().apply {
                    putQuestId(questId)
                    putBoolean(AbstractQuestSummaryFragment.PLAY_FANFARE, true)
                }, QuestSummaryActivity::class.java)
            }
        }
    }

    override fun onQuestLoaded(quest: Quest, questPlay: QuestPlay) {
        super.onQuestLoaded(quest, questPlay)
        (descriptionFragment as DescriptionFragment).apply {
            dialogAction = {
                dialogAction(it, true)
            }
        }
    }

    override fun onHelpTypeChanged(helpType: HelpType) {
        super.onHelpTypeChanged(helpType)
        (descriptionFragment as DescriptionFragment).setHelpListener(helpType)
    }
}
