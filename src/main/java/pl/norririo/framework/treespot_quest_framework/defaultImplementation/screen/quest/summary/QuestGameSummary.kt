package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.summary

import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame

/** A quest with its games and tasks, the player's play of it and the plays of its games. */
class QuestGameSummary(val quest: Quest, val questPlay: QuestPlay?, val playGames: List<QuestPlayGame>)
