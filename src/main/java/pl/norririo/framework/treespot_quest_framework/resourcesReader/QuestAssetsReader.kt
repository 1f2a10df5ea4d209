/*
 * Unpacks the quest zip bundled in the app's assets and moves each extracted file into the
 * provider registered for FileType.QUEST. Photos keep their own extension, and every other file is
 * stored under its uuid with an .mp3 extension.
 */
package pl.norririo.framework.treespot_quest_framework.resourcesReader

import android.content.Context

import java.io.File

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.file.FileType
import pl.norririo.library.file_manager_library.FileLoader
import pl.norririo.library.file_manager_library.FileProvider

object QuestAssetsReader {
    fun load(context: Context, directory: File) {
        val loader = FileLoader.AssetsLoader(
                context,
                directory
        )
        val fileProvider: FileProvider = BaseTreespotApplication
                .getFileSettings()
                .getFileProvider(FileType.QUEST)
        // Only the text before the first dot and the segment right after it are used. So "abc.png"
        // stays "abc.png", while "abc.wav" becomes "abc.mp3".
        loader.loadFromZip().forEach {
            val name = it.name
            val nameTable = name.split('.')
            val uuid = nameTable[0]
            val extension = nameTable[1]
            if (extension.isPhoto())
                fileProvider.moveFile("$uuid.$extension", it)
            else fileProvider.moveFile("$uuid.mp3", it)
        }
    }

    /**
     * This is a substring match, so any extension containing jpg, jpeg or png counts as a photo.
     */
    private fun String.isPhoto(): Boolean = this.contains("jpg")
            || this.contains("jpeg")
            || this.contains("png")
}
