/*
 * Stores and looks up files under one of four Android storage roots, each chosen by a subclass of
 * this sealed FileProvider implementation. Each public call in a subclass finds its root directory
 * and passes it, with the optional directory given at construction, to one of the protected
 * helpers on the base class. Those helpers build the target path through
 * FileManagerUtil.getFileName. No state is kept between calls: the root is fetched again each
 * time, so a change in mounted storage shows on the next call.
 */
package pl.norririo.library.file_manager_library

import android.content.Context
import android.os.Environment
import androidx.annotation.RequiresPermission
import java.io.File
import java.io.IOException
import pl.norririo.library.file_manager_library.utils.FileManagerUtil

sealed class AndroidFileProvider : FileProvider {
    /**
     * Copies rather than moves, so the source file stays where it was. Kotlin's copyTo creates
     * missing parent directories. When override is false and the target exists, it throws
     * FileAlreadyExistsException, which is an IOException, so that case returns false just like
     * any failed read or write.
     */
    protected fun save(storageFolder: File, name: String, folder: File?, file: File, override: Boolean): Boolean {
        return try {
            file.copyTo(File(storageFolder, FileManagerUtil.getFileName(name, folder)), override)
            true
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Returns false both when nothing is at the resolved path and when File.delete fails, for
     * instance on a non-empty directory, so callers can't tell the two cases apart.
     */
    protected fun delete(storageFolder: File, name: String, folder: File?): Boolean {
        val file = File(storageFolder, FileManagerUtil.getFileName(name, folder))
        return if (file.exists()) {
            file.delete()
        } else {
            false
        }
    }

    /**
     * Returns the File only if something exists at the resolved path, and that may be a directory
     * as well as a file.
     */
    protected fun get(storageFolder: File, name: String, folder: File?): File? {
        val file = File(storageFolder, FileManagerUtil.getFileName(name, folder))
        return if (file.exists()) {
            file
        } else {
            null
        }
    }

    /**
     * Unlike the other helpers, this one skips FileManagerUtil and gives the directory itself.
     * With root /x/cache and folder img the result is /x/cache/img, and with no folder it is
     * /x/cache. java.io.File treats folder.path as a child of the root.
     */
    protected fun getPath(storageFolder: File, folder: File?): String {
        return if (folder == null) {
            storageFolder.absolutePath
        } else {
            File(storageFolder.absolutePath, folder.path).absolutePath
        }
    }

    /**
     * Resolves the same path as save, delete and get, so true here means get would return non-null
     * at that moment.
     */
    protected fun exists(storageFolder: File, name: String, folder: File?) =
        File(storageFolder, FileManagerUtil.getFileName(name, folder)).exists()

    /**
     * Rooted at the app cache directory, which the system may clear when space runs low, so a
     * saved file can vanish between calls.
     */
    class Cache(private val context: Context, private val directory: File? = null) : AndroidFileProvider() {
        override fun getPath(): String {
            return getPath(context.cacheDir, directory)
        }

        override fun moveFile(name: String, fileToSave: File, override: Boolean): Boolean {
            return save(context.cacheDir, name, directory, fileToSave, override)
        }

        override fun delete(name: String) = delete(context.cacheDir, name, directory)

        override fun get(name: String): File? = get(context.cacheDir, name, directory)

        override fun exists(name: String): Boolean = exists(context.cacheDir, name, directory)

    }

    /**
     * Rooted at the app's private files directory, which needs no storage permission and is not
     * cleared the way the cache is.
     */
    class Internal(private val context: Context, private val directory: File? = null) : AndroidFileProvider() {
        override fun getPath(): String {
            return getPath(context.filesDir, directory)
        }

        override fun moveFile(name: String, fileToSave: File, override: Boolean): Boolean {
            return save(context.filesDir, name, directory, fileToSave, override)
        }

        override fun delete(name: String) = delete(context.filesDir, name, directory)

        override fun get(name: String): File? = get(context.filesDir, name, directory)

        override fun exists(name: String): Boolean = exists(context.filesDir, name, directory)

    }

    /**
     * Rooted at the app's external files directory. preferSD is read on every call, and each
     * method repeats the same choice. With preferSD it takes the second entry of
     * getExternalFilesDirs if there is one, else the first. Without preferSD it takes
     * getExternalFilesDir(null).
     */
    class PrivateExternal(private val context: Context, private val preferSD: Boolean, private val directory: File? = null) : AndroidFileProvider() {
        override fun getPath(): String {
            // getExternalFilesDir returns null when shared storage is unavailable, so the !!
            // throws NullPointerException. With preferSD it reports the directory files go to.
            return if (preferSD) {
                val files = context.getExternalFilesDirs(null)
                getPath(if (files.size > 1) files[1] else files[0], directory)
            } else {
                getPath(context.getExternalFilesDir(null)!!, directory)
            }
        }

        override fun moveFile(name: String, fileToSave: File, override: Boolean): Boolean {
            return if (preferSD) {
                // A second external files dir, when present, is the secondary (SD) storage
                val files = context.getExternalFilesDirs(null)
                return if (files.size > 1) {
                    save(files[1], name, directory, fileToSave, override)
                } else {
                    save(files[0], name, directory, fileToSave, override)
                }
            } else {
                save(context.getExternalFilesDir(null)!!, name, directory, fileToSave, override)
            }
        }

        override fun delete(name: String): Boolean {
            return if (preferSD) {
                val files = context.getExternalFilesDirs(null)
                return if (files.size > 1) {
                    delete(files[1], name, directory)
                } else {
                    delete(files[0], name, directory)
                }
            } else {
                delete(context.getExternalFilesDir(null)!!, name, directory)
            }
        }

        override fun get(name: String): File? {
            return if (preferSD) {
                val files = context.getExternalFilesDirs(null)
                return if (files.size > 1) {
                    get(files[1], name, directory)
                } else {
                    get(files[0], name, directory)
                }
            } else {
                get(context.getExternalFilesDir(null)!!, name, directory)
            }
        }

        override fun exists(name: String): Boolean {
            return if (preferSD) {
                val files = context.getExternalFilesDirs(null)
                return if (files.size > 1) {
                    exists(files[1], name, directory)
                } else {
                    exists(files[0], name, directory)
                }
            } else {
                exists(context.getExternalFilesDir(null)!!, name, directory)
            }
        }
    }

    /**
     * Rooted at the shared external storage root rather than an app-specific directory. The
     * RequiresPermission annotations only guide lint: they neither request nor check the
     * permission at run time, so callers must already hold it.
     */
    class GlobalExternal(private val directory: File? = null) : AndroidFileProvider() {
        @RequiresPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        override fun getPath(): String {
            return getPath(Environment.getExternalStorageDirectory(), directory)
        }

        /**
         * Needs write permission because save copies a file into shared storage. If the platform
         * refuses the write, the resulting IOException is caught in save and this returns false.
         */
        @RequiresPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        override fun moveFile(name: String, fileToSave: File, override: Boolean): Boolean {
            return save(Environment.getExternalStorageDirectory(), name, directory, fileToSave, override)
        }

        @RequiresPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        override fun delete(name: String) = delete(Environment.getExternalStorageDirectory(), name, directory)

        @RequiresPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        override fun get(name: String): File? = get(Environment.getExternalStorageDirectory(), name, directory)

        @RequiresPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        override fun exists(name: String): Boolean = exists(Environment.getExternalStorageDirectory(), name, directory)
    }
}
