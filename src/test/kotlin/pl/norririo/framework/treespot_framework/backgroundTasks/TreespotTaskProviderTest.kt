/*
 * Robolectric tests that run TreespotTaskProvider's background tasks: the database update,
 * panorama, picture, colour and offline map downloads, and the Wi-Fi-only setting. Before each
 * test the databases and content server are reset, the image loader is torn down and Wi-Fi-only is
 * switched off. run executes one task on its own thread and gathers everything it reports into one
 * list. files then shows what a file type's folder holds.
 */
package pl.norririo.framework.treespot_framework.backgroundTasks

import org.koin.java.KoinJavaComponent.getKoin
import android.os.Bundle
import pl.norririo.treespot.application_basic.screen.guideDatabases
import com.bumptech.glide.Glide
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.norririo.framework.core.taskSystem.ServiceTask
import pl.norririo.framework.core.taskSystem.TaskServiceState
import pl.norririo.framework.core.taskSystem.TaskState
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.file.FileType
import pl.norririo.framework.core_treespot_framework.settings.cache.SynchronizationPreferences
import pl.norririo.framework.core_treespot_framework.tasks.TreespotTaskConstants
import pl.norririo.framework.treespot_database.ContentServer
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_database.colorParams.ColorParamMemory
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TreespotTaskProviderTest {

    /**
     * A getter, so every use asks Koin again rather than keeping one instance across tests.
     */
    private val preferences get() = getKoin().get<SynchronizationPreferences>()

    @Before
    fun setUp() {
        guideDatabases()
        ContentServer.reset()
        // The image loader outlives each test's application and its folders
        Glide.tearDown()
        // Wi-Fi-only is off so the downloads go ahead; the last test switches it on.
        preferences.putSynchronizeOverWifi(false)
    }

    /**
     * single throws unless exactly one task has the key. Both callbacks append to the same list,
     * so progress and service states keep the order in which they were reported. join returns only
     * when the task has finished, so the list is complete.
     */
    private fun run(task: ServiceTask, provider: TreespotTaskProvider = TreespotTaskProvider()): List<Any> {
        // On a thread of its own, as in the service
        val reports = mutableListOf<Any>()
        Thread { provider.tasks.single { it.task.key == task.key }.execute({ reports += it }, { reports += it }) }.apply { start(); join() }
        return reports
    }

    /**
     * list() gives null for a missing folder, which becomes an empty list; names are sorted so
     * comparisons are stable.
     */
    private fun files(type: FileType) =
        File(BaseTreespotApplication.fileSettings.getFileProvider(type).getPath()).list()?.sorted() ?: emptyList()

    @Test
    fun `the database update takes the server's newer version, and reports a server that fails`() {
        // ContentServer.data is a file the tests edit. A higher version there makes the local
        // database out of date, which is checked before the update runs.
        ContentServer.data.writeText(ContentServer.data.readText().replaceFirst("version 1", "version 2"))
        assertTrue(!TreespotDatabaseManager.isDatabaseActual())
        run(TreespotTaskConstants.UPDATE_DATABASE_TASK)
        assertTrue(TreespotDatabaseManager.isDatabaseActual())

        // A second edit of the server data makes the next update fail, so the task's last report
        // must be the ERROR service state.
        ContentServer.data.writeText(ContentServer.data.readText().replaceFirst("country 42", "country 7"))
        assertTrue(run(TreespotTaskConstants.UPDATE_DATABASE_TASK).last() is TaskServiceState.ERROR)
    }

    @Test
    fun `panoramas, pictures and colours are downloaded from the server`() {
        // Panoramas report one progress value, 100, and leave the single file 102.png. Each report
        // of these download tasks must be a TaskState, or the cast throws.
        assertEquals(listOf(100), run(TreespotTaskConstants.DOWNLOAD_PANORAMA_TASK).map { (it as TaskState).progress })
        assertEquals(listOf("102.png"), files(FileType.PANORAMA))

        // Pictures report progress in steps of 25. They land in the image loader's photo cache
        // directory rather than a FileType folder, so the files are counted there.
        assertEquals(listOf(25, 50, 75, 100), run(TreespotTaskConstants.DOWNLOAD_PICTURES_TASK).map { (it as TaskState).progress })
        assertTrue(Glide.getPhotoCacheDir(RuntimeEnvironment.getApplication())!!.walkTopDown().count { it.isFile } > 4)

        // The colour task is built directly instead of being looked up by key. Its result is read
        // from ColorParamMemory, both as names keyed by id and as params JSON.
        run(DownloadColorBackgroundTask.Companion.DownloadColorTask())
        assertEquals(mapOf(1 to "Red trail", 2 to "Blue trail"), ColorParamMemory.names)
        assertTrue(ColorParamMemory.paramsJson.contains("#c62828"))
    }

    @Test
    fun `the offline map keeps the tiles of its bounds at each zoom level`() {
        // Bounds, minimum and maximum zoom go in under these keys, with the zoom levels stored as
        // Serializable.
        val bundle = Bundle().apply {
            putParcelable("offlineMapsBounds", LatLngBounds(LatLng(51.06, 17.70), LatLng(51.08, 17.74)))
            putSerializable("minOfflineMapsZoom", 12)
            putSerializable("maxOfflineMapsZoom", 13)
        }
        // Runs on the test thread with an empty report callback; only the written files are
        // checked.
        TreespotTaskProvider().getDownloadMapTask(bundle).execute({})
        // Names start with the zoom level. At zoom 12 the bounds cover two tiles that share 2249
        // and differ in the last number. At zoom 13 both numbers take two values, giving four
        // tiles.
        assertEquals(listOf("12_2249_1369", "12_2249_1370", "13_4498_2739", "13_4498_2740", "13_4499_2739", "13_4499_2740"), files(FileType.MAP).map { it.removeSuffix(".png") })
    }

    @Test
    fun `with Wi-Fi only and no Wi-Fi nothing is downloaded`() {
        // With Wi-Fi-only on, the panorama task reports nothing, not even progress. The map task,
        // here for zoom 12 alone, writes no tile, so both folders stay empty.
        preferences.putSynchronizeOverWifi(true)
        assertEquals(emptyList<Any>(), run(TreespotTaskConstants.DOWNLOAD_PANORAMA_TASK))
        TreespotTaskProvider().getDownloadMapTask(Bundle().apply {
            putParcelable("offlineMapsBounds", LatLngBounds(LatLng(51.06, 17.70), LatLng(51.08, 17.74)))
            putSerializable("minOfflineMapsZoom", 12)
            putSerializable("maxOfflineMapsZoom", 12)
        }).execute({})
        assertEquals(emptyList<String>(), files(FileType.PANORAMA) + files(FileType.MAP))
    }
}
