/*
 * Builds column selections and a quest id filter for queries on the quest_play_game table, using
 * the columns and filterCreator state inherited from BaseSqlBuilder. Each with method appends one
 * table-qualified column name and returns the same builder, so calls chain, and withAll chains
 * every one of them. No joins are added, so every selected column comes from this one table.
 */
package pl.norririo.framework.treespot_quest_database.sqlBuilder

import pl.norririo.framework.core_database.sqlBuilderSystem.BaseSqlBuilder
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

class QuestPlayGameSqlBuilder : BaseSqlBuilder() {

    fun withQuestId(): QuestPlayGameSqlBuilder {
        columns.add("quest_play_game.quest_id")
        return this
    }

    fun withQuestPlayId(): QuestPlayGameSqlBuilder {
        columns.add("quest_play_game.quest_play_id")
        return this
    }

    fun withQuestGameId(): QuestPlayGameSqlBuilder {
        columns.add("quest_play_game.quest_game_id")
        return this
    }

    fun withScoreTasks(): QuestPlayGameSqlBuilder {
        columns.add("quest_play_game.score_tasks")
        return this
    }

    fun withScoreBonus(): QuestPlayGameSqlBuilder {
        columns.add("quest_play_game.score_bonus")
        return this
    }

    fun withTasksSkipped(): QuestPlayGameSqlBuilder {
        columns.add("quest_play_game.tasks_skipped")
        return this
    }

    fun withTimeStart(): QuestPlayGameSqlBuilder {
        columns.add("quest_play_game.time_start")
        return this
    }

    fun withTimeEnd(): QuestPlayGameSqlBuilder {
        columns.add("quest_play_game.time_end")
        return this
    }

    fun withTaskCompletion(): QuestPlayGameSqlBuilder {
        columns.add("quest_play_game.task_completion")
        return this
    }

    fun withMarkerShown(): QuestPlayGameSqlBuilder {
        columns.add("quest_play_game.marker_shown")
        return this
    }

    /**
     * The method name and the column name use a different word order: this selects tasks_solved.
     */
    fun withSolvedTasks(): QuestPlayGameSqlBuilder {
        columns.add("quest_play_game.tasks_solved")
        return this
    }

    fun withScoreGame(): QuestPlayGameSqlBuilder {
        columns.add("quest_play_game.score_game")
        return this
    }

    fun withGameDiscovered(): QuestPlayGameSqlBuilder {
        columns.add("quest_play_game.game_discovered")
        return this
    }

    /**
     * The caller supplies a function that builds a FilterOption, and filterCreator receives it
     * together with the column quest_play_game.quest_id, for example a lambda such as {
     * FilterOption.EQ(it, 5) } where it is that column name.
     */
    fun filterByQuestId(func: (String) -> FilterOption): QuestPlayGameSqlBuilder {
        filterCreator.addToFilter("quest_play_game.quest_id", func)
        return this
    }

    /**
     * Calls all thirteen column methods in the order they are declared.
     */
    fun withAll(): QuestPlayGameSqlBuilder {
        withQuestId()
        withQuestPlayId()
        withQuestGameId()
        withScoreTasks()
        withScoreBonus()
        withTasksSkipped()
        withTimeStart()
        withTimeEnd()
        withTaskCompletion()
        withMarkerShown()
        withSolvedTasks()
        withScoreGame()
        withGameDiscovered()
        return this
    }


    override val tableName: String = "quest_play_game"

    /**
     * The id column is table-qualified like every selected column, while tableName stays bare.
     */
    override fun idColumn() = "quest_play_game.id"
}
