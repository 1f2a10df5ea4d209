package pl.norririo.treespot.application_quest.game.quest_game

import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.dialog.AbstractGameDialog

/** The dialog in which a game of the quest is played. */
class GameDialog : AbstractGameDialog() {
    override fun createGameFragment() = QuestGameInsideDialogFragment()
}
