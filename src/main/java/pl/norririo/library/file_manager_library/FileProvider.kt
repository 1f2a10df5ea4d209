package pl.norririo.library.file_manager_library

import java.io.File

/**
 * A folder that keeps files by name: each implementation picks the storage root.
 */
interface FileProvider {
    fun getPath(): String

    fun moveFile(name: String, fileToSave: File, override: Boolean = false): Boolean

    fun delete(name: String): Boolean

    fun get(name: String): File?

    fun exists(name: String): Boolean
}
