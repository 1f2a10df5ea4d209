/*
 * Declares an interferer of type AFTER_STRUCTURE_CREATED with its own tag. When invoked, it loads
 * changing_room_item.json from the application's assets and parses it into a database structure. A
 * successful parse is passed to the creator's saveStructure.
 */
package pl.norririo.framework.treespot_database.interferer

import pl.norririo.framework.core.read.AssetsReader
import pl.norririo.framework.core_database.DatabaseApplication
import pl.norririo.framework.core_database.databaseCreator.DatabaseCreator
import pl.norririo.framework.core_database.main.DatabaseInterferer
import pl.norririo.framework.core_database.read.TreespotParser
import pl.norririo.framework.core_database.updater.DatabaseFetchResult

object WardrobeItemInterferer : DatabaseInterferer(
    DatabaseInterferer.Type.AFTER_STRUCTURE_CREATED,
    "changing_room_item_interferer_tag",
    true
) {
    const val CHANGING_ROOM_ITEM_SQL_FILE_NAME = "changing_room_item.json"

    override fun doInterfer(creator: DatabaseCreator) {
        val assetsReader = AssetsReader(DatabaseApplication.application.assets)
        val rawStructure = assetsReader.read(CHANGING_ROOM_ITEM_SQL_FILE_NAME)
        val parsedStructure = TreespotParser.parseToStructure(rawStructure)

        // When parsing fails, this interferer saves nothing and reports nothing.
        if (parsedStructure is DatabaseFetchResult.StructureFetchSuccess) {
            creator.saveStructure(parsedStructure.structure)
        }
    }
}
