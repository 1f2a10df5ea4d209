/*
 * Extends the base builder for the quest_game table. withAll selects each game's quest id,
 * position, score, sequence and translated name, and sorts by sequence. filterByQuestId adds a
 * condition on quest_id. Both return the same builder, so they can be chained before the SQL is
 * built.
 */
package pl.norririo.framework.treespot_quest_database.sqlBuilder

import pl.norririo.framework.core_database.sqlBuilderSystem.BaseSqlBuilder
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sorter.SortOption
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.LeftOuterJoin
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.Where

/**
 * Builds queries on quest_game, its name from quest_game_translation for the builder's language.
 */
class QuestGameSqlBuilder : BaseSqlBuilder() {

    fun withAll(): QuestGameSqlBuilder {
        // The join is a left outer join and the language is bound as a parameter, not written into
        // the SQL text. A game with no matching translation can still come back, with a NULL name.
        joins.add(
            LeftOuterJoin(
                "quest_game_translation", "quest_game.id", "quest_game_translation.quest_game_id",
                Where.SimpleWhere("quest_game_translation.lang = ?", language)
            )
        )
        columns.add("quest_game_translation.name")
        columns.addAll(listOf("quest_game.quest_id", "quest_game.latitude", "quest_game.longitude",
            "quest_game.score", "quest_game.sequence"))
        // Ascending sequence order, so the games are listed by their sequence number.
        sortCreator.addToSorter(SortOption.ASC("quest_game.sequence"))
        return this
    }

    /**
     * func gets the column name and builds the condition from it. For example, {
     * FilterOption.EQ(it, 5) } keeps only games whose quest_id is 5.
     */
    fun filterByQuestId(func: (String) -> FilterOption): QuestGameSqlBuilder {
        filterCreator.addToFilter("quest_game.quest_id", func)
        return this
    }

    override val tableName: String = "quest_game"

    override fun idColumn() = "quest_game.id"
}
