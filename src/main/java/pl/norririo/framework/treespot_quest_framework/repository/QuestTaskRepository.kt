/*
 * Reads quest tasks from QuestDatabaseManager and turns rows selected by SqlBuilder queries into
 * QuestTask objects with the converter it is given. Two relays map an incoming builder to either a
 * list of tasks or a single task. A query method selects all tasks of one quest game.
 */
package pl.norririo.framework.treespot_quest_framework.repository

import pl.norririo.framework.core.RxRelay.BiRxRelay
import pl.norririo.framework.core_database.converterSystem.Converter
import pl.norririo.framework.core_treespot_framework.repository.Repository
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestTaskSqlBuilder
import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTask
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sqlBuilder.SqlBuilder

class QuestTaskRepository(converter: Converter<QuestTask>) : Repository<QuestTask>(converter, QuestDatabaseManager) {

    val questTaskListCreator: BiRxRelay<SqlBuilder, List<QuestTask>> =
        BiRxRelay(outputCreator = { sql: SqlBuilder -> simpleGetAndConvertItems(sql.buildSql()) })

    /**
     * The !! makes this relay throw a NullPointerException when the SQL yields no task.
     */
    val questTaskCreator: BiRxRelay<SqlBuilder, QuestTask> =
        BiRxRelay(outputCreator = { sql: SqlBuilder -> simpleGetAndConvertItem(sql.buildSql())!! })

    /**
     * Selects all task columns, filtered on quest game id equal to the argument.
     */
    fun findTasksByGameId(questGameId: Int): List<QuestTask> {
        return simpleGetAndConvertItems(QuestTaskSqlBuilder()
            .withAll()
            .filterByQuestGameId { FilterOption.EQ(it, questGameId) }
            .buildSql()
        )
    }
}
