package pl.norririo.framework.core_database.updater

import pl.norririo.framework.core_database.read.DatabaseStructure

sealed class DatabaseFetchResult {
    class StructureFetchSuccess(val structure: DatabaseStructure) : DatabaseFetchResult()
    /** The database held is the server's version, or an existing one was kept. */
    object UpToDate : DatabaseFetchResult()
    class Error(val throwable: Throwable) : DatabaseFetchResult()
}
