/*
 * Builds selections, joins, filters and sorting for queries on the quest_task table. Most columns
 * come straight from quest_task. The text column comes through a join to quest_task_translation
 * for the builder's language. Filtering by quest goes from quest_task to quest_game to quest
 * through two inner joins. Each method returns the same builder so calls chain, and only
 * sortBySequence feeds sortCreator.
 */
package pl.norririo.framework.treespot_quest_database.sqlBuilder

import pl.norririo.framework.core_database.sqlBuilderSystem.BaseSqlBuilder
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sorter.SortOption
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.InnerJoin
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.LeftOuterJoin
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.Where

class QuestTaskSqlBuilder : BaseSqlBuilder() {

    fun withQuestGameId(): QuestTaskSqlBuilder {
        columns.add("quest_task.quest_game_id")
        return this
    }

    /**
     * This is a left outer join with the language test in the join condition, so a task with no
     * translation in that language is still returned with a null text, unlike quests, whose name
     * join is an inner join.
     */
    fun withText(): QuestTaskSqlBuilder {
        joins.add(
            LeftOuterJoin(
                "quest_task_translation", "quest_task.id", "quest_task_translation.quest_task_id",
                Where.SimpleWhere("quest_task_translation.lang = ?", language)
            )
        )
        columns.add("quest_task_translation.text")
        return this
    }

    fun withSequence(): QuestTaskSqlBuilder {
        columns.add("quest_task.sequence")
        return this
    }

    fun withType(): QuestTaskSqlBuilder {
        columns.add("quest_task.type")
        return this
    }

    fun withAttachment(): QuestTaskSqlBuilder {
        columns.add("quest_task.attachment")
        return this
    }

    fun withData(): QuestTaskSqlBuilder {
        columns.add("quest_task.data")
        return this
    }

    fun withScore(): QuestTaskSqlBuilder {
        columns.add("quest_task.score")
        return this
    }

    fun withRequired(): QuestTaskSqlBuilder {
        columns.add("quest_task.required")
        return this
    }

    fun withDateAdd(): QuestTaskSqlBuilder {
        columns.add("quest_task.date_add")
        return this
    }

    fun withDateModify(): QuestTaskSqlBuilder {
        columns.add("quest_task.date_modify")
        return this
    }

    fun filterByQuestGameId(func: (String) -> FilterOption): QuestTaskSqlBuilder {
        filterCreator.addToFilter("quest_task.quest_game_id", func)
        return this
    }

    /**
     * A task reaches a quest only through its game: quest_task.quest_game_id matches quest_game.id
     * and quest_game.quest_id matches quest.id, so the filter on quest.id matches every task of
     * every game in that quest.
     */
    fun filterByQuestId(func: (String) -> FilterOption): QuestTaskSqlBuilder {
        tables.add("quest")
        tables.add("quest_game")
        filterCreator.addToFilter("quest.id", func)
        joins.add(InnerJoin("quest", "quest_game.quest_id", "quest.id"))
        joins.add(InnerJoin("quest_game", "quest_task.quest_game_id", "quest_game.id"))
        return this
    }

    /**
     * Unlike the filter methods, this calls func directly with quest_task.sequence and adds the
     * returned SortOption to sortCreator, so the caller decides which SortOption to build.
     */
    fun sortBySequence(func: (String) -> SortOption): QuestTaskSqlBuilder {
        sortCreator.addToSorter(func("quest_task.sequence"))
        return this
    }

    fun withAll(): QuestTaskSqlBuilder {
        withQuestGameId()
        withText()
        withSequence()
        withType()
        withAttachment()
        withData()
        withScore()
        withRequired()
        withDateAdd()
        withDateModify()
        return this
    }


    override val tableName: String = "quest_task"

    override fun idColumn() = "quest_task.id"
}
