/*
 * Turns the task service's states into the send screen's views. The first WORKING state that lists
 * the send task shows progress, and an ERROR for the followed quest sets the fragment's
 * synchronizeError. The next IDLE then shows either the error or the success, and on success calls
 * onGameSend.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.send_game

import io.reactivex.functions.Consumer
import pl.norririo.framework.core.taskSystem.TaskServiceState
import pl.norririo.framework.treespot_quest_framework.backgroundTasks.SendQuestsTask
import pl.norririo.framework.treespot_quest_framework.taskFactory.QuestTaskConstants

/**
 * Follows the background service while it sends the games: progress while it works, then success,
 * or the error with its retry when sending this quest (any quest for questId 0) failed.
 */
class LoadServiceStateConsumer(
    private val fragment: AbstractSendGameFragment,
    private val questId: Int
) : Consumer<TaskServiceState> {

    /**
     * Set by the first WORKING state that carries the send task and cleared at IDLE. Because of
     * it, later WORKING states do not clear the error flag or show progress again, and IDLE states
     * without a send leave the views as they are.
     */
    private var sending = false

    override fun accept(state: TaskServiceState) {
        when (state) {
            is TaskServiceState.WORKING -> if (QuestTaskConstants.SEND_QUESTS_TASK in state.tasks && !sending) {
                sending = true
                fragment.synchronizeError = false
                fragment.sendGameBinder.showProgress()
            }
            is TaskServiceState.ERROR ->
                if (questId == 0 || state.customAttributes[SendQuestsTask.questIdToSynchronize] == questId) {
                    fragment.synchronizeError = true
                }
            TaskServiceState.IDLE -> if (sending) {
                sending = false
                // An ERROR that names a different quest (with questId not 0) leaves the flag
                // false, so this shows success.
                if (fragment.synchronizeError) {
                    fragment.sendGameBinder.showError()
                } else {
                    fragment.sendGameBinder.showSuccess()
                    fragment.onGameSend()
                }
            }
        }
    }
}
