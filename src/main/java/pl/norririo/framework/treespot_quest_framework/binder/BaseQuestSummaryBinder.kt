package pl.norririo.framework.treespot_quest_framework.binder

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.manager.QuestPasswordManager
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.summary.QuestGameSummary
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame

/**
 * Binds a quest's summary: the tasks solved and the password as far as the player has revealed it
 * (hidden letters "_"), or that the quest has none. A layout without a view skips it.
 */
open class BaseQuestSummaryBinder(val view: ViewGroup, val context: Context?) {
    open val passwordTextView: TextView? = view.findViewById(R.id.password_text)
    open val solvedTasksTextView: TextView? = view.findViewById(R.id.solved_tasks_text)

    fun bind(summary: QuestGameSummary) {
        solvedTasksTextView?.let { handleSolvedTasks(it, summary.quest, summary.playGames) }
        val fullPassword = summary.quest.password
        if (fullPassword.isEmpty()) passwordTextView?.setText(R.string.msg_game_doesnt_have_password)
        else bindPassword(summary.questPlay?.password?.takeIf { it.length == fullPassword.length }
            ?: QuestPasswordManager.preparePassword(fullPassword), fullPassword)
    }

    open fun bindPassword(password: String, fullPassword: String) {
        passwordTextView?.text = password
    }

    open fun handleSolvedTasks(textView: TextView, quest: Quest, playGames: List<QuestPlayGame>) {
        textView.text = playGames.sumOf { it.tasksSolved }.toString()
    }
}
