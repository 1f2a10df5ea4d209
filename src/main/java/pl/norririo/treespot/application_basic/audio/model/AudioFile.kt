/*
 * Resolves an audio reference to a local MP3 when the audio file provider has one named after the
 * URI's last path segment. Otherwise it keeps the original URI as a remote source.
 */
package pl.norririo.treespot.application_basic.audio.model

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.file.FileType

sealed class AudioFile {
    companion object {
        fun loadAudio(uri: String): AudioFile {
            val fileName = uri.split("/").last()
            return if (BaseTreespotApplication.fileSettings
                    .getFileProvider(FileType.AUDIO).exists("$fileName.mp3")
            ) {
                // The returned path is relative, built from the audio directory name rather than
                // an absolute location.
                File("${FileType.AUDIO.directoryName}/$fileName.mp3")
            } else {
                Url(uri)
            }
        }

    }

    class File(val path: String) : AudioFile()
    class Url(val url: String) : AudioFile()
}
