/*
 * Reads and rewrites the audio_place rows of one trip. Reads keep insertion order through rowid. A
 * write replaces the trip's whole list inside a single transaction.
 */
package pl.norririo.library.audio_manager_library.database

import android.content.ContentValues
import pl.norririo.library.audio_manager_library.model.AudioPlace
import pl.norririo.library.audio_manager_library.service.AudioGuidePreferences

/** The audio places of a trip, in the order they were stored. */
class AudioTripRepository(private val database: AudioGuideDatabase) {

    /**
     * Without a tripId, the active trip from AudioGuidePreferences is used, which is 0 when none
     * is set. The cursor is walked lazily and closed by use, so toList must finish inside the
     * block.
     */
    fun getAudioPlaces(tripId: Int = AudioGuidePreferences.getActiveTripId()): List<AudioPlace> =
        database.readableDatabase.rawQuery(
            "SELECT item_id, name, uri, latitude, longitude, resource_id FROM audio_place WHERE trip_id = ? ORDER BY rowid",
            arrayOf(tripId.toString())
        ).use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor else null }.map {
                // Columns are read by index in the SELECT's order. A NULL latitude or longitude
                // becomes null rather than 0.0, which the manager's distanceTo treats as having no
                // coordinates.
                AudioPlace(
                    it.getInt(0), it.getString(1), it.getString(2),
                    if (it.isNull(3)) null else it.getDouble(3), if (it.isNull(4)) null else it.getDouble(4), it.getInt(5)
                )
            }.toList()
        }

    /** Puts these places, in their order, in place of the trip's stored ones. */
    fun saveAudioPlaces(tripId: Int, places: List<AudioPlace>) {
        val db = database.writableDatabase
        // The delete and the inserts land together or not at all. If anything throws,
        // endTransaction runs without setTransactionSuccessful and rolls back, keeping the old
        // places. An empty list just clears the trip.
        db.beginTransaction()
        try {
            db.delete("audio_place", "trip_id = ?", arrayOf(tripId.toString()))
            places.forEach {
                db.insert("audio_place", null, ContentValues().apply {
                    put("trip_id", tripId)
                    put("item_id", it.itemId)
                    put("name", it.name)
                    put("uri", it.uri)
                    put("latitude", it.latitude)
                    put("longitude", it.longitude)
                    put("resource_id", it.resourceId)
                })
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}
