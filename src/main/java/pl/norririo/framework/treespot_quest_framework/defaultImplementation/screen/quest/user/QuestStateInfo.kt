/*
 * Pairs a quest with its play state, which the user screen uses to count the level.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user

import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay

data class QuestStateInfo(val quest: Quest, val state: QuestPlay.QuestState)
