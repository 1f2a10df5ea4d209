package pl.norririo.framework.treespot_quest_framework.binder.quiz

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quiz.TaskResult

/** Binds a game's screen: its action button, which skips a task or moves on after an answer. */
open class BaseQuizGameBinder(val view: ViewGroup, val context: Context) {
    open val gameActionTextView: TextView? = view.findViewById(R.id.game_action)

    open fun bindActionButton(taskResult: TaskResult) {}
}
