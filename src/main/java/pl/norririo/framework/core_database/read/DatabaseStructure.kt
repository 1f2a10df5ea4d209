package pl.norririo.framework.core_database.read

/**
 * Tables to create and fill. A column is its SQL definition, name first ("id INTEGER").
 */
class DatabaseStructure(val version: Long, val tables: List<TableStructure>)

class TableStructure(val name: String, val columns: List<String>, val rows: List<List<Any?>>)
