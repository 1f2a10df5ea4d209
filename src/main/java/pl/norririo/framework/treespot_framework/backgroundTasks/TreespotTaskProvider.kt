/*
 * Defines the guide's background jobs: a database update and downloads of pictures, panoramas and
 * map tiles for offline use. Each job reports through the receiver callback with a TaskState copy
 * that carries its progress. Database failures go to errorReceiver. The download jobs first check
 * downloadAllowed, which reads the synchronization preference and the connection type. They then
 * call receiver after each file, so progress advances once per multimedia or tile. The map job is
 * built from a Bundle because it needs bounds and zoom levels. The other jobs take no arguments
 * and are created once in tasks.
 */
package pl.norririo.framework.treespot_framework.backgroundTasks

import android.os.Bundle
import com.bumptech.glide.Glide
import com.google.android.gms.maps.model.LatLngBounds
import org.koin.android.ext.android.getKoin
import pl.norririo.framework.core.taskSystem.BackgroundTask
import pl.norririo.framework.core.taskSystem.TaskServiceState
import pl.norririo.framework.core.taskSystem.TaskState
import pl.norririo.framework.core_database.types.MultimediaType
import pl.norririo.framework.core_database.updater.DatabaseFetchResult
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.entities.Multimedia
import pl.norririo.framework.core_treespot_framework.file.FileType
import pl.norririo.framework.core_treespot_framework.imageManager.UrlProvider
import pl.norririo.framework.core_treespot_framework.settings.cache.SynchronizationPreferences
import pl.norririo.framework.core_treespot_framework.tasks.TreespotTaskConstants
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_database.sqlBuilder.MultimediaSqlBuilder
import pl.norririo.framework.treespot_framework.backgroundTasks.taskStates.downloadingMapTask
import pl.norririo.framework.treespot_framework.backgroundTasks.taskStates.downloadingPanoramasTask
import pl.norririo.framework.treespot_framework.backgroundTasks.taskStates.downloadingPicturesTask
import pl.norririo.framework.treespot_framework.backgroundTasks.taskStates.updatingDatabaseTask
import pl.norririo.framework.treespot_framework.repository.multimediaRepository.MultimediaRepository
import pl.norririo.library.android_utils_library.isConnectedViaWiFi
import pl.norririo.library.file_manager_library.FileLoader
import pl.norririo.library.mvvm.architecture.error.RequestFailure
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.tan

/** The guide's background tasks, run by the background task service when their task is put into its intent. */
class TreespotTaskProvider {

    /**
     * The map download is absent here because it needs bounds and zooms from a request, so
     * getDownloadMapTask builds it separately.
     */
    val tasks: List<BackgroundTask> = listOf(
        UpdateDatabaseTask(), DownloadPicturesTask(), DownloadPanoramasTask(),
        DownloadAudioTask(),
        DownloadColorBackgroundTask()
    )

    /** Downloads the map tiles of the bundle's offlineMapsBounds at the zoom levels from minOfflineMapsZoom to maxOfflineMapsZoom. */
    fun getDownloadMapTask(bundle: Bundle): BackgroundTask = DownloadMapTask(
        bundle.getParcelable("offlineMapsBounds")!!,
        bundle.getSerializable("minOfflineMapsZoom") as Int,
        bundle.getSerializable("maxOfflineMapsZoom") as Int
    )

    /**
     * Runs the update synchronously on the task's thread and reports only a failed
     * DatabaseFetchResult as an error.
     */
    class UpdateDatabaseTask : BackgroundTask(TreespotTaskConstants.UPDATE_DATABASE_TASK, notification = true) {
        override fun doExecute(receiver: (TaskState) -> Unit, errorReceiver: (TaskServiceState.ERROR) -> Unit) {
            // The state is sent before the update starts, so the notification shows the update
            // while it runs.
            receiver(updatingDatabaseTask)
            val result = TreespotDatabaseManager.updateDatabase()
            // The throwable is wrapped in RequestFailure. Any other result ends the task with no
            // further report.
            if (result is DatabaseFetchResult.Error) errorReceiver(TaskServiceState.ERROR(RequestFailure(result.throwable), 0))
        }
    }

    /** The item pictures go into the image loader's disk cache, from which the screens show them offline. */
    class DownloadPicturesTask : DownloadTask(TreespotTaskConstants.DOWNLOAD_PICTURES_TASK, MultimediaType.IMAGE) {
        /**
         * submit().get() blocks until the image is in the cache, so progress advances only after
         * each picture is stored.
         */
        override fun download(multimedia: Multimedia) {
            val application = BaseTreespotApplication.application
            Glide.with(application).downloadOnly()
                .load(UrlProvider.getItemPictureUrl(multimedia.id, BaseTreespotApplication.settings.defaultPhotoSize))
                .submit().get()
        }
    }

    /** Each panorama is saved as <multimedia id>.png, which the panorama screen shows before the server's. */
    class DownloadPanoramasTask : DownloadTask(TreespotTaskConstants.DOWNLOAD_PANORAMA_TASK, MultimediaType.PANORAMA) {
        override fun download(multimedia: Multimedia) {
            val provider = BaseTreespotApplication.fileSettings.getFileProvider(FileType.PANORAMA)
            // An existing file is skipped, so a rerun resumes where an earlier run stopped.
            if (!provider.exists("${multimedia.id}.png"))
                // When load returns null, nothing is saved and no error is reported. The task then
                // goes on to the next panorama.
                FileLoader.OnlineLoader(BaseTreespotApplication.application)
                    .load(UrlProvider.getMultimediaUrl(multimedia.id))?.let { provider.moveFile("${multimedia.id}.png", it) }
        }
    }

    /** Downloads every multimedia of one type, reporting its progress; with Wi-Fi only set and no Wi-Fi, nothing. */
    abstract class DownloadTask(task: TreespotTaskConstants, private val type: MultimediaType) :
        BackgroundTask(task, foreground = true, notification = true, canBeInBackground = true) {

        abstract fun download(multimedia: Multimedia)

        /**
         * Runs on the caller's thread, one download after another, reporting progress after each.
         */
        override fun doExecute(receiver: (TaskState) -> Unit, errorReceiver: (TaskServiceState.ERROR) -> Unit) {
            // Returns without reporting any state when Wi-Fi-only sync is on and the device is not
            // on Wi-Fi.
            if (!downloadAllowed()) return
            // Loads every multimedia row with its type and keeps only this task's type in memory.
            val multimedias = MultimediaRepository().simpleGetAndConvertItems(MultimediaSqlBuilder().withType().buildSql(false))
                .filter { it.type == type }
            // Any type other than IMAGE reports with the panorama state.
            val state = if (type == MultimediaType.IMAGE) downloadingPicturesTask else downloadingPanoramasTask
            multimedias.forEachIndexed { index, multimedia ->
                download(multimedia)
                // index is zero-based and is reported after the file at that index is done.
                receiver(state.copy(progress = TaskState.calcProgress(index, multimedias.size)))
            }
        }
    }

    /** The tiles are saved in the map folder as <zoom>_<x>_<y>.png, in the usual Web Mercator numbering. */
    class DownloadMapTask(private val bounds: LatLngBounds, private val minZoom: Int, private val maxZoom: Int) :
        BackgroundTask(TreespotTaskConstants.DOWNLOAD_MAP_TASK, foreground = true, notification = true, canBeInBackground = true) {

        /**
         * Follows the same Wi-Fi rule and per-file progress as DownloadTask, but over tile paths.
         */
        override fun doExecute(receiver: (TaskState) -> Unit, errorReceiver: (TaskServiceState.ERROR) -> Unit) {
            if (!downloadAllowed()) return
            val provider = BaseTreespotApplication.fileSettings.getFileProvider(FileType.MAP)
            val loader = FileLoader.OnlineLoader(BaseTreespotApplication.application)
            // For each zoom, the box's west/north corner and east/south corner give the tile
            // ranges. For example, zoom 1 with corners at (0, 0) gives x=1 and y=1 for both, so
            // only "1/1/1" is queued.
            val tiles = (minZoom..maxZoom).flatMap { zoom ->
                val (west, north) = tile(bounds.southwest.longitude, bounds.northeast.latitude, zoom)
                // Tile y grows southward, so the north latitude gives the smaller y and both
                // ranges ascend.
                val (east, south) = tile(bounds.northeast.longitude, bounds.southwest.latitude, zoom)
                (west..east).flatMap { x -> (north..south).map { y -> "$zoom/$x/$y" } }
            }
            // Each path serves both as the server URL suffix and, with '_' in place of '/', as the
            // file name.
            tiles.forEachIndexed { index, tile ->
                val name = tile.replace('/', '_') + ".png"
                if (!provider.exists(name))
                    // Tiles already on disk are skipped. A failed load saves nothing and the loop
                    // continues.
                    loader.load("${TreespotDatabaseManager.baseUrl}/map/tile/$tile.png")?.let { provider.moveFile(name, it) }
                // Progress is reported for skipped tiles too, so it still reaches the end when
                // tiles are already stored.
                receiver(downloadingMapTask.copy(progress = TaskState.calcProgress(index, tiles.size)))
            }
        }

        /**
         * Returns the tile x and y holding the point. At zoom 1, n=2, and longitude 0 gives
         * floor(180/360*2)=1. Latitude 0 gives ln(0+1)=0, so y = floor((1-0)/2*2) = 1.
         */
        private fun tile(longitude: Double, latitude: Double, zoom: Int): Pair<Int, Int> {
            val n = 1 shl zoom
            val radians = Math.toRadians(latitude)
            return floor((longitude + 180) / 360 * n).toInt() to
                    floor((1 - ln(tan(radians) + 1 / cos(radians)) / PI) / 2 * n).toInt()
        }
    }

    /**
     * Private to the provider but reachable from its nested task classes.
     */
    private companion object {
        /**
         * Download is allowed when the Wi-Fi-only preference is off, or when the device is
         * connected via Wi-Fi.
         */
        fun downloadAllowed() = !BaseTreespotApplication.application.getKoin().get<SynchronizationPreferences>()
            .synchronizeOverWifiOnly() || BaseTreespotApplication.application.isConnectedViaWiFi()
    }
}
