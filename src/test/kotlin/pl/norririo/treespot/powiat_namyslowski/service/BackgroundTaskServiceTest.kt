/*
 * Robolectric test of BackgroundTaskService. It resets ContentServer and edits its data, then
 * subscribes to the background emitter's service states. Next it starts the service with an intent
 * whose extras carry two tasks and waits for a state of IDLE to end the stream. Last it checks the
 * first state kept, the database and the panorama folder. guideDatabases runs before each test.
 */
package pl.norririo.treespot.powiat_namyslowski.service

import org.koin.java.KoinJavaComponent.getKoin
import android.content.Intent
import org.junit.Before
import pl.norririo.treespot.application_basic.screen.guideDatabases
import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.norririo.framework.core.extensions.putServiceTask
import pl.norririo.framework.core.taskSystem.TaskEmitter
import pl.norririo.framework.core.taskSystem.TaskServiceState
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.file.FileType
import pl.norririo.framework.core_treespot_framework.settings.cache.SynchronizationPreferences
import pl.norririo.framework.core_treespot_framework.tasks.TreespotTaskConstants
import pl.norririo.framework.treespot_database.ContentServer
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BackgroundTaskServiceTest {
    @Before
    fun databases() = guideDatabases()


    @Test
    fun `the service runs the tasks put into its intent and then reports idle`() {
        ContentServer.reset()
        getKoin().get<SynchronizationPreferences>().putSynchronizeOverWifi(false)
        ContentServer.data.writeText(ContentServer.data.readText().replaceFirst("version 1", "version 2"))
        // skip(1) drops the first state the stream gives, and takeUntil passes the first IDLE on
        // and then completes. test() subscribes here, before the service starts, so no later state
        // is missed.
        val states = TaskEmitter.BackgroundTaskEmitter.observeServiceState.skip(1).takeUntil { it == TaskServiceState.IDLE }.test()

        val extras = Bundle().putServiceTask(TreespotTaskConstants.UPDATE_DATABASE_TASK, 60)
            .putServiceTask(TreespotTaskConstants.DOWNLOAD_PANORAMA_TASK, 1)
        Robolectric.buildService(BackgroundTaskService::class.java, Intent().putExtras(extras)).create().startCommand(0, 1)
        states.awaitTerminalEvent()

        // The cast throws if the first state kept is not WORKING. Its tasks must come in the order
        // they were put into the bundle.
        val working = states.values().first() as TaskServiceState.WORKING
        assertEquals(listOf(TreespotTaskConstants.UPDATE_DATABASE_TASK, TreespotTaskConstants.DOWNLOAD_PANORAMA_TASK), working.tasks)
        assertTrue(TreespotDatabaseManager.isDatabaseActual())
        // list() gives null when the path is not a directory, and !! turns that into an exception.
        // The folder must hold exactly one file, named 102.png.
        assertEquals(listOf("102.png"), File(BaseTreespotApplication.fileSettings.getFileProvider(FileType.PANORAMA).getPath()).list()!!.toList())
    }
}
