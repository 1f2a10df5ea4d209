/*
 * Hosts one game in a dialog. onCreateView gives a bare container, onViewCreated puts the
 * subclass's game fragment in it once with the dialog's own arguments, and onAttachFragment links
 * the game's finish to onGameFinished and to closing the dialog.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.base.AbstractGameFragment
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame

/**
 * The dialog in which one game of a quest is played: it holds the game fragment, hands it its
 * arguments (the game and the help used) and reports the play when the game ends.
 */
abstract class AbstractGameDialog : DialogFragment() {
    /**
     * Set by the quest screen; if it is null, or the game has no playGame, a finished game still
     * closes the dialog but reports nothing.
     */
    var onGameFinished: ((QuestPlayGame) -> Unit)? = null

    abstract fun createGameFragment(): AbstractGameFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.game_container }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Skipped after re-creation, when the fragment manager already holds the game fragment.
        if (childFragmentManager.findFragmentById(R.id.game_container) == null)
            childFragmentManager.beginTransaction()
                .replace(R.id.game_container, createGameFragment().also { it.arguments = arguments }).commit()
    }

    override fun onStart() {
        super.onStart()
        // Sized in onStart, once the window exists: 92% of the screen width, for example 993 px on
        // a 1080 px wide screen, and as tall as the content needs.
        dialog?.window?.setLayout((resources.displayMetrics.widthPixels * 0.92).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        if (childFragment is AbstractGameFragment) childFragment.gameFinishedListener = {
            childFragment.playGame?.let { onGameFinished?.invoke(it) }
            dismiss()
        }
    }
}
