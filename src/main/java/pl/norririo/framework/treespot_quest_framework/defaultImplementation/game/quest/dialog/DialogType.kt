package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.dialog

import pl.norririo.framework.treespot_quest_framework.entities.Quest

/** The situations of the game in which a dialog asks the player. */
sealed class DialogType {
    class RESET_GAME(val quest: Quest) : DialogType()
    class PASSWORD(val newPassword: String, val oldPassword: String) : DialogType()
    object MOVE_TO_START : DialogType()
    object MARKER_SHOW : DialogType()
    object ARRIVED_AT_START : DialogType()
    object MOVE_TO_GAME : DialogType()
    object RUN_GAME : DialogType()
}
