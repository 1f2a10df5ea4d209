/*
 * Builds selections, joins and filters for queries on the quest table, taking translated text from
 * quest_translation and play state from quest_play. Columns stored directly on quest are just
 * appended. Name, description and password each add an inner join to quest_translation limited to
 * the builder's language, so a quest with no translation in that language drops out. The
 * created_by_user_id column and filter both depend on the questCreatedByUserIdEnabled setting and
 * change nothing when it is off.
 */
package pl.norririo.framework.treespot_quest_database.sqlBuilder

import pl.norririo.framework.core_database.DatabaseApplication
import pl.norririo.framework.core_database.sqlBuilderSystem.BaseSqlBuilder
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.InnerJoin
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.LeftOuterJoin
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.Where

class QuestSqlBuilder : BaseSqlBuilder() {

    fun withName(): QuestSqlBuilder {
        joins.add(
            InnerJoin(
                "quest_translation", "quest.id", "quest_translation.quest_id",
                Where.SimpleWhere("quest_translation.lang = ?", language)
            )
        )
        columns.add("quest_translation.name")
        return this
    }

    fun withDescription(): QuestSqlBuilder {
        joins.add(
            InnerJoin(
                "quest_translation", "quest.id", "quest_translation.quest_id",
                Where.SimpleWhere("quest_translation.lang = ?", language)
            )
        )
        columns.add("quest_translation.description")
        return this
    }

    fun withPassword(): QuestSqlBuilder {
        joins.add(
            InnerJoin(
                "quest_translation", "quest.id", "quest_translation.quest_id",
                Where.SimpleWhere("quest_translation.lang = ?", language)
            )
        )
        columns.add("quest_translation.password")
        return this
    }

    fun withPhoto(): QuestSqlBuilder {
        columns.add("quest.photo")
        return this
    }

    fun withBonus(): QuestSqlBuilder {
        columns.add("quest.bonus")
        return this
    }

    fun withOnline(): QuestSqlBuilder {
        columns.add("quest.online")
        return this
    }

    fun withPosition(): QuestSqlBuilder {
        columns.add("quest.latitude")
        columns.add("quest.longitude")
        return this
    }

    fun withDistance(): QuestSqlBuilder {
        columns.add("quest.distance")
        return this
    }

    fun withDuration(): QuestSqlBuilder {
        columns.add("quest.duration")
        return this
    }

    fun withDatePublish(): QuestSqlBuilder {
        columns.add("quest.date_publish")
        return this
    }

    fun withDateExpire(): QuestSqlBuilder {
        columns.add("quest.date_expire")
        return this
    }

    fun withDateFinish(): QuestSqlBuilder {
        columns.add("quest.date_finish")
        return this
    }

    fun withDateModify(): QuestSqlBuilder {
        columns.add("quest.date_modify")
        return this
    }

    fun withCreatedByUserId(): QuestSqlBuilder {
        // When the setting is off, the builder comes back untouched, so withAll then selects no
        // creator column.
        if (DatabaseApplication.settings.questCreatedByUserIdEnabled)
            columns.add("quest.created_by_user_id")
        return this
    }

    /**
     * A left outer join keeps quests that have no quest_play row, and their play columns come back
     * null; a quest with several plays appears once per play.
     */
    fun joinWithQuestPlay(): QuestSqlBuilder {
        joins.add(
            LeftOuterJoin("quest_play",
                "quest_play.quest_id", "quest.id")
        )
        return this
    }

    fun filterByCreatedUserId(func: (String) -> FilterOption): QuestSqlBuilder {
        // With the setting off, no condition is added, so the creator does not narrow the query
        // and it matches every quest the other filters allow.
        if (DatabaseApplication.settings.questCreatedByUserIdEnabled)
            filterCreator.addToFilter("quest.created_by_user_id", func)
        return this
    }

    /**
     * Filters through the join instead of filterCreator. The join condition keeps only plays with
     * time_start != 0 and time_end == 0, and the inner join drops quests that lack such a play.
     * For example, a quest with plays (start 100, end 0) and (start 0, end 0) joins once, on the
     * first play.
     */
    fun filterByStartedQuests(): QuestSqlBuilder {
        joins.add(
            InnerJoin(
                "quest_play", "quest.id", "quest_play.quest_id",
                FilterOption.NEQ("quest_play.time_start", 0).addAnd(
                    FilterOption.EQ("quest_play.time_end", 0)).toWhere()
            )
        )
        return this
    }

    /**
     * Runs withName, withDescription and withPassword, so the same quest_translation inner join is
     * added to joins three times.
     */
    fun withAll(): QuestSqlBuilder {
        withName()
        withDescription()
        withPassword()
        withPhoto()
        withBonus()
        withOnline()
        withPosition()
        withDistance()
        withDuration()
        withDatePublish()
        withDateExpire()
        withDateFinish()
        withDateModify()
        withCreatedByUserId()
        return this
    }

    override val tableName: String = "quest"

    override fun idColumn() = "quest.id"
}
