package pl.norririo.library.audio_manager_library.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import pl.norririo.library.audio_manager_library.model.VisitedPlace

/** The places already heard on each trip; a place is stored once per trip. */
class VisitedPlacesRepository(private val database: AudioGuideDatabase) {

    fun addVisitedPlace(visitedPlace: VisitedPlace) {
        val values = ContentValues().apply {
            put("trip_id", visitedPlace.tripId)
            put("item_id", visitedPlace.itemId)
        }
        database.writableDatabase.insertWithOnConflict("visited_place", null, values, SQLiteDatabase.CONFLICT_IGNORE)
    }
}
