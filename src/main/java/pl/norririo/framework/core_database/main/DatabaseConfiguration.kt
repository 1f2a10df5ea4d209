package pl.norririo.framework.core_database.main

/**
 * One database: where its content comes from and where it is kept. A database with a structure file
 * is built from that asset; the others are downloaded from sourceUrl for databaseCountry.
 * tag names the preferences that keep its version.
 */
data class DatabaseConfiguration(
    val databaseCountry: Int = 0,
    val sourceUrl: String = "",
    val interferers: MutableList<DatabaseInterferer> = mutableListOf(),
    val databaseVersion: Int = 1,
    val databaseName: String = "treespot.db",
    val databaseStructureFileName: String = "",
    val databaseNameRemoteConfig: String = "",
    val fileURL: String = "",
    val tag: String = "treespot_database_manager_preferences"
)
