/*
 * Turns SqlBuilder queries into quest levels through two BiRxRelays, whose output creators build
 * each query and run it against the quest database. It also merges the list relay's results with a
 * subject from the caller into list-screen models.
 */
package pl.norririo.framework.treespot_quest_framework.repository

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import pl.norririo.framework.core.RxRelay.BiRxRelay
import pl.norririo.framework.core_treespot_framework.repository.Repository
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_framework.converter.QuestLevelConverter
import pl.norririo.framework.treespot_quest_framework.entities.QuestLevel
import pl.norririo.library.sqlbuilder.sqlBuilder.SqlBuilder

/** The players' levels. */
class QuestLevelRepository : Repository<QuestLevel>(QuestLevelConverter(), QuestDatabaseManager) {

    /**
     * The output creator turns a SqlBuilder into every level its query returns.
     * createQuestLevelListModelEmitter wraps these lists as Loaded and turns an error into
     * Failure.
     */
    val questLevelListCreator: BiRxRelay<SqlBuilder, List<QuestLevel>> =
        BiRxRelay(outputCreator = { sql: SqlBuilder -> simpleGetAndConvertItems(sql.buildSql()) })

    /**
     * Because of the !!, a query that matches no row throws instead of giving null.
     */
    val questLevelCreator: BiRxRelay<SqlBuilder, QuestLevel> =
        BiRxRelay(outputCreator = { sql: SqlBuilder -> simpleGetAndConvertItem(sql.buildSql())!! })

    /** The levels each query pushed to questLevelListCreator gives, and the lists put in custom. */
    fun createQuestLevelListModelEmitter(custom: BehaviorSubject<ListScreenModel<QuestLevel>>): Observable<out ListScreenModel<QuestLevel>> =
        Observable.merge(questLevelListCreator.observable.map<ListScreenModel<QuestLevel>> { ListScreenModel.Loaded(it) }
            .onErrorReturn { ListScreenModel.Failure(it) }, custom)
}
