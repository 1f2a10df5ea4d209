/*
 * An app tells which file provider serves each file type.
 */
package pl.norririo.framework.core_treespot_framework.file

import pl.norririo.library.file_manager_library.FileProvider

interface FileSettings {
    fun getFileProvider(fileType: FileType): FileProvider
}
