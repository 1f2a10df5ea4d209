/*
 * Keeps the visited_place rows of each trip. After every add or remove, it pushes that trip's id
 * through a relay, so observers such as the manager's observeTrip can read the visits again.
 */
package pl.norririo.library.audio_manager_library.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import pl.norririo.library.audio_manager_library.model.VisitedPlace

/** The places already heard on each trip; a place is stored once per trip. */
class VisitedPlacesRepository(private val database: AudioGuideDatabase) {

    private val changedTrips = PublishRelay.create<Int>()

    /** The id of each trip whose visits change, as they change. */
    val changes: Observable<Int> = changedTrips

    fun addVisitedPlace(visitedPlace: VisitedPlace) {
        val values = ContentValues().apply {
            put("trip_id", visitedPlace.tripId)
            put("item_id", visitedPlace.itemId)
        }
        // With the (trip_id, item_id) primary key, CONFLICT_IGNORE makes a repeated visit a no-op,
        // yet the change below is still emitted.
        database.writableDatabase.insertWithOnConflict("visited_place", null, values, SQLiteDatabase.CONFLICT_IGNORE)
        changedTrips.accept(visitedPlace.tripId)
    }

    /**
     * Only item ids come back; the primary key keeps them unique per trip.
     */
    fun getVisitedPlaces(tripId: Int): Set<Int> =
        database.readableDatabase.rawQuery("SELECT item_id FROM visited_place WHERE trip_id = ?", arrayOf(tripId.toString()))
            .use { cursor -> generateSequence { if (cursor.moveToNext()) cursor.getInt(0) else null }.toSet() }

    fun removeVisitedPlaces(tripId: Int) {
        database.writableDatabase.delete("visited_place", "trip_id = ?", arrayOf(tripId.toString()))
        // Emitted even when the trip had no rows to delete.
        changedTrips.accept(tripId)
    }
}
