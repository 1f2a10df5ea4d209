package pl.norririo.framework.treespot_framework.planner

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_database.types.PlannerType

/**
 * The user's plan: the items kept in the planner table, which PlannerInterferer carries over to
 * each new database. Changes are reported on the thread that made them.
 */
object PlannerManager {

    private val changes = PublishSubject.create<PlannerState>()

    fun addToPlanner(id: Int, type: PlannerType = PlannerType.REGULAR_TREESPOT) {
        TreespotDatabaseManager.currentDatabase.useDatabase {
            it.writableDatabase.insertWithOnConflict("planner", null, ContentValues().apply {
                put("id", id)
                put("type", type.name)
            }, SQLiteDatabase.CONFLICT_IGNORE)
        }
        changes.onNext(PlannerState.CHANGED)
    }

    fun removeFromPlanner(id: Int, type: PlannerType = PlannerType.REGULAR_TREESPOT) {
        TreespotDatabaseManager.currentDatabase.useDatabase {
            it.writableDatabase.delete("planner", "id = ? AND type = ?", arrayOf(id.toString(), type.name))
        }
        changes.onNext(PlannerState.CHANGED)
    }

    fun observePlanner(): Observable<PlannerState> = changes

    /** Whether the item is in the planner, now and after each change. */
    fun observeItem(id: Int, type: PlannerType = PlannerType.REGULAR_TREESPOT): Observable<Boolean> =
        changes.startWith(PlannerState.CHANGED).map {
            TreespotDatabaseManager.currentDatabase.useDatabase { helper ->
                helper.readableDatabase.rawQuery(
                    "SELECT id FROM planner WHERE id = ? AND type = ?", arrayOf(id.toString(), type.name)
                ).use { cursor -> cursor.count > 0 }
            }
        }
}
