/*
 * Loads, creates, renames and deletes rows of the collection table as WardrobeCollection entities.
 * Reads go through the base Repository's getAndConvertItems or getAndConvertItem, with SQL either
 * built by a shared WardrobeCollectionSqlBuilder or taken from builders pushed into the two
 * relays. Writes go through TreespotDatabaseManager.currentDatabase.useDatabase, which supplies a
 * TreespotDatabaseHelper to private helpers that run insert, update or delete on its writable
 * database. All methods are marked @Synchronized, so they serialize on the repository instance.
 */
package pl.norririo.framework.mall_framework.repository.wardrobe

import io.reactivex.Single
import pl.norririo.framework.core.RxRelay.BiRxRelay
import pl.norririo.framework.core_database.converterSystem.Converter
import pl.norririo.framework.core_database.databaseUtils.insert
import pl.norririo.framework.core_database.databaseUtils.update
import pl.norririo.framework.core_database.extensions.removeTableName
import pl.norririo.framework.core_database.main.TreespotDatabaseHelper
import pl.norririo.framework.core_treespot_framework.repository.Repository
import pl.norririo.framework.mall_framework.converter.wardrobe.WardrobeCollectionConverter
import pl.norririo.framework.mall_framework.entity.wardrobe.WardrobeCollection
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_database.sqlBuilder.mall.wardrobe.WardrobeCollectionSqlBuilder
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sqlBuilder.SqlBuilder

class WardrobeCollectionRepository
constructor(converter: Converter<WardrobeCollection> = WardrobeCollectionConverter())
    : Repository<WardrobeCollection>(converter, TreespotDatabaseManager) {

    // One builder instance is reused by both load methods rather than created per call.
    private val changingRoomCollectionSqlBuilder = WardrobeCollectionSqlBuilder()
    //region Filter
    val changingRoomCollectionListCreator = BiRxRelay<SqlBuilder, List<WardrobeCollection>> { subject ->
        subject.map { it.buildSql() }
                .doOnNext { }
                .flatMapSingle { getAndConvertItems(it) }
    }

    val changingRoomCollectionCreator = BiRxRelay<SqlBuilder, WardrobeCollection> { subject ->
        subject.map { it.buildSql() }
                .doOnNext { }
                .flatMapSingle { getAndConvertItem(it) }
    }

    //endregion
    //region Public
    @Synchronized
    fun loadCollections(): Single<List<WardrobeCollection>> {
        return getAndConvertItems(changingRoomCollectionSqlBuilder.withName().buildSql())
    }

    @Synchronized
    fun loadCollection(id: Int): Single<WardrobeCollection> {
        // For id 5 the filter compares the id column with the string "5" through FilterOption.EQ,
        // and the result is converted to a single entity.
        return getAndConvertItem(changingRoomCollectionSqlBuilder
                .withName()
                .filterById { FilterOption.EQ(it, id.toString()) }
                .buildSql())
    }

    @Synchronized
    fun addCollection(name: String) {
        // Each write runs against whichever database is current on the manager at call time.
        TreespotDatabaseManager.currentDatabase.useDatabase { insertToDatabase(it, name) }
    }

    @Synchronized
    fun removeCollection(id: Int) {
        TreespotDatabaseManager.currentDatabase.useDatabase { deleteFromDatabase(it, id) }
    }

    @Synchronized
    fun renameCollection(id: Int, name: String) {
        TreespotDatabaseManager.currentDatabase.useDatabase { updateInDatabase(it, id, name) }
    }

    //endregion
    //region Private
    @Synchronized
    private fun updateInDatabase(helper: TreespotDatabaseHelper, id: Int, name: String) {
        // The {id} placeholder in the where clause is bound from the named pair "id" to id before
        // exec runs the update; only the name column is set.
        helper.writableDatabase
                .update("collection",
                        "collection.name".removeTableName() to name)
                .whereArgs("(${"collection.id".removeTableName()} = {id})", "id" to id)
                .exec()
    }

    @Synchronized
    private fun insertToDatabase(helper: TreespotDatabaseHelper, name: String) {
        helper.writableDatabase.insert("collection",
                "collection.name".removeTableName() to name)
    }

    @Synchronized
    private fun deleteFromDatabase(helper: TreespotDatabaseHelper, id: Int) {
        // Here the id is passed as a positional selection argument in string form, instead of the
        // named form used by updateInDatabase.
        helper.writableDatabase.delete("collection",
                "collection.id = ?", arrayOf(id.toString()))
    }
}
