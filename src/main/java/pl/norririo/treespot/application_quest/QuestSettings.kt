/*
 * Supplies the app's values for the abstract quest-framework settings: map colours, marker
 * drawables, and the dialog descriptions shown at quest milestones, all as Android resource ids.
 */
package pl.norririo.treespot.application_quest

import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.dialog.DialogInfo
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.dialog.DialogType
import pl.norririo.framework.treespot_quest_framework.settings.AbstractQuestSettings

object QuestSettings : AbstractQuestSettings() {

    override val mapAreaFillColor: Int = R.color.mapAreaFillColor
    override val mapAreaStrokeColor: Int = R.color.mapAreaStrokeColor
    /**
     * Unlike the other overrides this is a var, so the start marker can be reassigned at runtime.
     */
    override var startMarkerRes: Int = R.drawable.quest_start_marker
    override val questGameVisitedMarker: Int = R.drawable.quest_marker_visited

    /**
     * Only a positive label is passed here, while MOVE_TO_GAME also sets a negative one.
     */
    override val ARRIVED_AT_START: DialogInfo =
        DialogInfo(
            dialogType = DialogType.ARRIVED_AT_START,
            titleRes = R.string.welcome_to_the_start,
            msgRes = R.string.msg_quest_start,
            positiveRes = R.string.yes_start,
            iconRes = R.drawable.ic_quest_start
        )

    override val MOVE_TO_GAME: DialogInfo =
        DialogInfo(
            dialogType = DialogType.MOVE_TO_GAME,
            titleRes = R.string.you_have_found_tasks,
            msgRes = R.string.msg_start_quest_game,
            positiveRes = R.string.tasks,
            negativeRes = R.string.not_now,
            iconRes = R.drawable.ic_quest_game_start
        )

    /**
     * Builds a new DialogInfo on each call, carrying both passwords inside the PASSWORD dialog
     * type; its button uses the platform's own OK string.
     */
    override fun getPasswordType(newPassword: String, oldPassword: String): DialogInfo =
        DialogInfo(
            dialogType = DialogType.PASSWORD(newPassword = newPassword, oldPassword = oldPassword),
            titleRes = R.string.msg_new_letters,
            positiveRes = android.R.string.ok
        )

}
