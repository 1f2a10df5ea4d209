package pl.norririo.framework.core_database.main

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Opens a database file that DatabaseCreator has already built, so creating and upgrading do nothing.
 */
class TreespotDatabaseHelper(context: Context, name: String, version: Int) :
    SQLiteOpenHelper(context, name, null, version) {

    override fun onCreate(db: SQLiteDatabase) {}

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** Runs block with this helper, one caller at a time. */
    @Synchronized
    fun <T> useDatabase(block: (TreespotDatabaseHelper) -> T): T = block(this)
}
