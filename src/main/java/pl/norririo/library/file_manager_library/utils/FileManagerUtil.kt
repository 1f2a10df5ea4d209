package pl.norririo.library.file_manager_library.utils

import java.io.File

object FileManagerUtil {
    /**
     * The name of a file relative to the provider's root: inside folder when one is given.
     */
    fun getFileName(name: String, folder: File?): String = if (folder == null) name else File(folder, name).path
}
