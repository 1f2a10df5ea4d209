/*
 * Maps each file type to an internal-storage file provider, using the application context and a
 * directory named by the type's directoryName.
 */
package pl.norririo.framework.core_treespot_framework.file

import java.io.File

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.library.file_manager_library.AndroidFileProvider
import pl.norririo.library.file_manager_library.FileProvider

object TreespotFileSettings : FileSettings {
    override fun getFileProvider(fileType: FileType): FileProvider {
        return AndroidFileProvider.Internal(BaseTreespotApplication.application, File(fileType.directoryName))
    }
}
