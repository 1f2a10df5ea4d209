package pl.norririo.treespot.application_quest.game.quest_game

import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.base.GameViewModel
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.AbstractQuestViewModel

/** The quest played on the map. */
class QuestGameDetailViewModel : AbstractQuestViewModel()

/** A game of the quest, played in its dialog. */
class QuestGameViewModel : GameViewModel()
