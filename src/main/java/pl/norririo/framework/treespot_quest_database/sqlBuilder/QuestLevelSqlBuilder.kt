/*
 * Extends the base builder for the quest_level table. withAll joins each level's translation in
 * the builder's language, selects its name and min_value, and sorts by min_value. The first row is
 * therefore the level with the smallest threshold.
 */
package pl.norririo.framework.treespot_quest_database.sqlBuilder

import pl.norririo.framework.core_database.sqlBuilderSystem.BaseSqlBuilder
import pl.norririo.library.sqlbuilder.sorter.SortOption
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.LeftOuterJoin
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.Where

/**
 * Builds queries on quest_level, lowest level first, its name in the builder's language.
 */
class QuestLevelSqlBuilder : BaseSqlBuilder() {

    fun withAll(): QuestLevelSqlBuilder {
        // A level without a matching translation row can still come back with a NULL name, which
        // QuestLevelConverter leaves at the entity's default.
        joins.add(
            LeftOuterJoin(
                "quest_level_translation", "quest_level.id", "quest_level_translation.quest_level_id",
                Where.SimpleWhere("quest_level_translation.lang = ?", language)
            )
        )
        columns.add("quest_level_translation.name")
        columns.add("quest_level.min_value")
        sortCreator.addToSorter(SortOption.ASC("quest_level.min_value"))
        return this
    }

    override val tableName: String = "quest_level"

    override fun idColumn() = "quest_level.id"
}
