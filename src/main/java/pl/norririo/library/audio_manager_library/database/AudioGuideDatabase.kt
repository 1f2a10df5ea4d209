package pl.norririo.library.audio_manager_library.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The audio guide's own store: the audio places of each trip and the places visited on it. */
class AudioGuideDatabase(context: Context) : SQLiteOpenHelper(context, "audio_guide.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE audio_place (trip_id INTEGER, item_id INTEGER, name TEXT, uri TEXT, latitude REAL, longitude REAL, resource_id INTEGER)")
        db.execSQL("CREATE TABLE visited_place (trip_id INTEGER, item_id INTEGER, PRIMARY KEY (trip_id, item_id))")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
