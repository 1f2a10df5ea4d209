/*
 * Styles the quiz game's single action button for each task result. While a task is unanswered it
 * is a neutral skip button; after an answer it becomes a next button, shown in the accent color
 * after success or in the error red after failure.
 */
package pl.norririo.treespot.application_quest.game.quiz_game

import android.content.Context
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_quest_framework.binder.quiz.BaseQuizGameBinder
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quiz.TaskResult
import pl.norririo.treespot.application_quest.R

class QuizGameBinder(view: ViewGroup, context: Context) : BaseQuizGameBinder(view, context) {

    /**
     * Each branch sets the background, text color and label together, so a later call fully
     * replaces the look left by an earlier result; if gameActionTextView is null, nothing changes.
     */
    override fun bindActionButton(taskResult: TaskResult) {
        when (taskResult) {
            TaskResult.NORMAL -> {
                // Colors are resolved through the application context, while the labels use the
                // binder's own context.
                gameActionTextView?.setBackgroundColor(ContextCompat.getColor(BaseTreespotApplication.application, R.color.white))
                gameActionTextView?.setTextColor(ContextCompat.getColor(BaseTreespotApplication.application, R.color.fontColorSecondary))
                gameActionTextView?.text = context.getString(R.string.skip)
            }
            TaskResult.SUCCESS -> {
                gameActionTextView?.setBackgroundColor(ContextCompat.getColor(BaseTreespotApplication.application, R.color.colorAccent))
                gameActionTextView?.setTextColor(ContextCompat.getColor(BaseTreespotApplication.application, R.color.white))
                gameActionTextView?.text = context.getString(R.string.next1)
            }
            TaskResult.FAIL -> {
                gameActionTextView?.setBackgroundColor(ContextCompat.getColor(BaseTreespotApplication.application, R.color.red_error))
                gameActionTextView?.setTextColor(ContextCompat.getColor(BaseTreespotApplication.application, R.color.white))
                gameActionTextView?.text = context.getString(R.string.next1)
            }
        }
    }
}
