package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.diploma

import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame

/** A quest's result for its diploma, beside the games and plays of all quests. */
class FullQuestResult(
    val quest: Quest,
    val questPlay: QuestPlay,
    val gamesInQuest: List<QuestGame>,
    val playGamesInQuest: List<QuestPlayGame>,
    val allGames: List<QuestGame>,
    val allPlayGames: List<QuestPlayGame>
)
