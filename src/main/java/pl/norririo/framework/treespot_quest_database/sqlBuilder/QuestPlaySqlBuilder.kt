/*
 * Builds column selections and filters for queries on the quest_play table through
 * BaseSqlBuilder's columns and filterCreator, with each method returning the same builder so calls
 * chain; withAll selects all seven columns.
 */
package pl.norririo.framework.treespot_quest_database.sqlBuilder

import pl.norririo.framework.core_database.sqlBuilderSystem.BaseSqlBuilder
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

class QuestPlaySqlBuilder : BaseSqlBuilder() {

    fun withQuestId(): QuestPlaySqlBuilder {
        columns.add("quest_play.quest_id")
        return this
    }

    fun withTimeStart(): QuestPlaySqlBuilder {
         columns.add("quest_play.time_start")
        return this
    }

    fun withTimeEnd(): QuestPlaySqlBuilder {
        columns.add("quest_play.time_end")
        return this
    }

    fun withPassword(): QuestPlaySqlBuilder {
        columns.add("quest_play.password")
        return this
    }

    fun withDiploma(): QuestPlaySqlBuilder {
        columns.add("quest_play.diplom")
        return this
    }

    fun withSynchronized(): QuestPlaySqlBuilder {
        columns.add("quest_play.synchronized")
        return this
    }

    fun withScore(): QuestPlaySqlBuilder {
        columns.add("quest_play.score")
        return this
    }

    /**
     * Adds the fixed condition time_end != 0 instead of one the caller builds, so only plays with
     * a nonzero end time match, and a play whose time_end is still 0 is left out.
     */
    fun filterByFinished(): QuestPlaySqlBuilder {
        filterCreator.addToFilter(FilterOption.NEQ("quest_play.time_end", 0))
        return this
    }

    /**
     * The caller builds this FilterOption for the column quest_play.quest_id, unlike the fixed
     * condition in filterByFinished.
     */
    fun filterByQuestId(func: (String) -> FilterOption): QuestPlaySqlBuilder {
        filterCreator.addToFilter("quest_play.quest_id", func)
        return this
    }

    fun withAll(): QuestPlaySqlBuilder {
        withQuestId()
        withTimeStart()
        withTimeEnd()
        withPassword()
        withDiploma()
        withSynchronized()
        withScore()
        return this
    }

    override val tableName: String = "quest_play"

    override fun idColumn() = "quest_play.id"
}
