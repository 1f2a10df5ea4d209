package pl.norririo.library.file_manager_library

import android.content.Context
import java.io.File
import java.io.IOException
import java.net.URL
import java.util.zip.ZipInputStream

/**
 * Loads files into the cache folder, from where a FileProvider moves them to their place.
 */
sealed class FileLoader(protected val context: Context) {

    /**
     * Unzips the asset named after directory into a cache folder of the same name and returns its
     * files.
     */
    class AssetsLoader(context: Context, private val directory: File) : FileLoader(context) {
        fun loadFromZip(): List<File> {
            val target = File(context.cacheDir, directory.name).apply { deleteRecursively(); mkdirs() }
            val files = mutableListOf<File>()
            ZipInputStream(context.assets.open(directory.path)).use { zip ->
                generateSequence { zip.nextEntry }.filterNot { it.isDirectory }.forEach { entry ->
                    val file = File(target, File(entry.name).name)
                    file.outputStream().use { zip.copyTo(it) }
                    files += file
                }
            }
            return files
        }
    }

    /**
     * Downloads a URL into a temporary cache file; null when the download fails.
     */
    class OnlineLoader(context: Context) : FileLoader(context) {
        fun load(url: String): File? {
            val file = File.createTempFile("download", null, context.cacheDir)
            return try {
                URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                file
            } catch (e: IOException) {
                file.delete()
                null
            }
        }
    }
}
