/*
 * Holds the settings a quest can tune: map marker drawables, area colours, default zoom and
 * distance, whether the start marker is shown, whether the user's location is checked, and when
 * the password appears. A concrete subclass must supply startMarkerRes and may override the other
 * open values. It also builds the DialogInfo descriptors for quest prompts, each pairing a
 * DialogType with string and drawable resource ids. A companion helper derives a task's media file
 * name.
 */
package pl.norririo.framework.treespot_quest_framework.settings

import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.dialog.DialogInfo
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.dialog.DialogType
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTask
import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTaskType

abstract class AbstractQuestSettings {

    open val defaultDistance = 30

    open val displayStartMarker = true
    open val checkUserLocationBeforeStart = true
    open val passwordMode = PasswordMode.WHEN_ALL_TASKS_COMPLETED
    /**
     * The one member with no default, so every concrete settings class must give a start marker
     * drawable.
     */
    abstract val startMarkerRes: Int
    open val questGameMarker = R.drawable.quest_game_marker
    open val questGameVisitedMarker = R.drawable.quest_game_visited_marker
    open val mapAreaStrokeColor = R.color.black_40
    open val mapAreaFillColor = R.color.black_30
    open val defaultZoom = 16f

    /**
     * Not open, so subclasses cannot change the reset dialog; a new DialogInfo is built on each
     * call because it carries the quest.
     */
    fun getResetType(quest: Quest) = DialogInfo(
        dialogType = DialogType.RESET_GAME(quest),
        titleRes = R.string.reset,
        msgRes = R.string.msg_quest_question_reset,
        positiveRes = R.string.yes,
        negativeRes = R.string.no
    )

    /**
     * Also built per call because it carries both passwords; it has no message or negative button,
     * only the platform OK string.
     */
    open fun getPasswordType(newPassword: String, oldPassword: String) = DialogInfo(
        dialogType = DialogType.PASSWORD(newPassword, oldPassword),
        titleRes = R.string.msg_quest_new_letters_appeared,
        positiveRes = android.R.string.ok,
        iconRes = R.drawable.quest_icon_end
    )

    /**
     * The argument-free dialogs are created once, when the settings instance is constructed, and
     * can be replaced by overriding.
     */
    open val MOVE_TO_START = DialogInfo(
        dialogType = DialogType.MOVE_TO_START,
        titleRes = R.string.msg_cannot_find_the_start,
        msgRes = R.string.msg_quest_question_quit_anyway,
        positiveRes = R.string.yes,
        negativeRes = R.string.no
    )

    open val MARKER_SHOW = DialogInfo(
        dialogType = DialogType.MARKER_SHOW,
        titleRes = R.string.suggestion,
        msgRes = R.string.msg_quest_help_display_marker,
        positiveRes = R.string.yes,
        negativeRes = R.string.no,
        iconRes = R.drawable.quest_icon_found
    )

    open val ARRIVED_AT_START = DialogInfo(
        dialogType = DialogType.ARRIVED_AT_START,
        titleRes = R.string.welcome_to_the_start,
        msgRes = R.string.msg_quest_arrived_at_start,
        positiveRes = R.string.start_do,
        iconRes = R.drawable.quest_icon_start
    )

    open val MOVE_TO_GAME = DialogInfo(
        dialogType = DialogType.MOVE_TO_GAME,
        titleRes = R.string.well_done,
        msgRes = R.string.msg_quest_reached_point_run_question,
        positiveRes = R.string.start_do,
        negativeRes = R.string.later,
        iconRes = R.drawable.quest_icon_found
    )

    open val RUN_GAME = DialogInfo(
        dialogType = DialogType.RUN_GAME,
        titleRes = R.string.suggestion,
        msgRes = R.string.msg_quest_help_run_game,
        positiveRes = R.string.yes,
        negativeRes = R.string.no,
        iconRes = R.drawable.quest_icon_found
    )

    enum class PasswordMode {
        ALWAYS_SHOW,
        WHEN_ALL_TASKS_COMPLETED
    }

    companion object {
        // File name is "<id>[_<modification time>]<extension>", empty for tasks without multimedia
        fun getTaskMediaFile(task: QuestTask): String {
            var path = ""
            val type = task.type
            // The smart cast makes getFileExtension callable, and any other task type keeps the
            // empty name.
            if (type is QuestTaskType.HasMultimediaTaskType) {
                // For a task with id 7 and a dateModify whose time is 1500, the name is "7_1500"
                // followed by the extension; with a null dateModify it is "7" plus the extension.
                val date = task.dateModify?.time?.let { date -> "_$date" } ?: ""
                path = "${task.id}$date" + type.getFileExtension()
            }
            return path
        }
    }
}
