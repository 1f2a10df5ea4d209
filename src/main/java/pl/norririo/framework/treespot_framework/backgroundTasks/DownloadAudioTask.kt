/*
 * Downloads the audio file of every sound multimedia record into the local audio file provider,
 * reporting progress to the task system as it goes. It then deletes any file in that directory
 * that no longer matches a current sound record. The wifi-only synchronization setting decides
 * whether any of this runs. Files are named by multimedia id plus ".mp3", and that one name rule
 * links the download, the existence check and the cleanup.
 */
package pl.norririo.framework.treespot_framework.backgroundTasks

import java.io.File
import org.koin.android.ext.android.getKoin
import pl.norririo.framework.core.taskSystem.BackgroundTask
import pl.norririo.framework.core.taskSystem.TaskServiceState
import pl.norririo.framework.core.taskSystem.TaskState
import pl.norririo.framework.core_database.types.MultimediaType
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.entities.Multimedia
import pl.norririo.framework.core_treespot_framework.file.FileType
import pl.norririo.framework.core_treespot_framework.settings.cache.SynchronizationPreferences
import pl.norririo.framework.core_treespot_framework.tasks.TreespotTaskConstants
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_database.sqlBuilder.MultimediaSqlBuilder
import pl.norririo.framework.treespot_framework.backgroundTasks.taskStates.downloadingAudioTask
import pl.norririo.framework.treespot_framework.repository.multimediaRepository.MultimediaRepository
import pl.norririo.library.android_utils_library.isConnectedViaWiFi
import pl.norririo.library.file_manager_library.FileLoader

/**
 * Runs as a foreground task with a notification, using the task key from TreespotTaskConstants.
 */
class DownloadAudioTask : BackgroundTask(
    TreespotTaskConstants.DOWNLOAD_AUDIO_TASK,
    foreground = true,
    notification = true,
    canBeInBackground = true
) {

    /**
     * Resolved from Koin on first use, so the application's Koin container must be started before
     * the task executes.
     */
    private val synchronizationPreferences: SynchronizationPreferences by lazy {
        BaseTreespotApplication.application.getKoin()
            .get<SynchronizationPreferences>()
    }

    override fun doExecute(
        receiver: (TaskState) -> Unit,
        errorReceiver: (TaskServiceState.ERROR) -> Unit
    ) {
        // When wifi-only sync is on and the device is not on wifi, the task returns without
        // downloading, reporting or cleaning up, and it raises no error.
        if (synchronizationPreferences.synchronizeOverWifiOnly()) {
            if (BaseTreespotApplication.application.isConnectedViaWiFi()) {
                downloadAudioMultimedias(receiver)
            }
        } else
            downloadAudioMultimedias(receiver)

    }

    private fun downloadAudioMultimedias(
        receiver: (TaskState) -> Unit,
    ) {
        val multimediaRepository = MultimediaRepository()
        // All multimedia rows are read with their type and only sounds are kept below, so the
        // query itself does not filter by type.
        val multimediaMediaSql = MultimediaSqlBuilder()
            .withType()
        val multimedias: List<Multimedia> = multimediaRepository.simpleGetAndConvertItems(
            multimediaMediaSql.buildSql(false)
        )
        val loader = FileLoader.OnlineLoader(BaseTreespotApplication.application)

        val provider = BaseTreespotApplication.fileSettings.getFileProvider(FileType.AUDIO)

        val soundMultimedias =
            multimedias.filter { it.type == MultimediaType.SOUND }

        // -1 means nothing has been reported yet, which forces a report after the first item.
        var lastProgress : Int = -1
        soundMultimedias.forEachIndexed { index, it ->

            val url = TreespotDatabaseManager.baseUrl + "/media/get/${it.id}"

            val fileName = "${it.id}.mp3"
            // A file that already exists is never downloaded again. If load returns null, that
            // item is skipped silently and the loop goes on.
            if (!provider.exists(fileName))
                loader.load(url)?.let {
                    provider.moveFile(fileName, it)
                }
            // The index is zero-based, so the last reported value depends on how calcProgress
            // treats index size-1.
            val progress = TaskState.calcProgress(index, soundMultimedias.size)

            // Report only the first step and then every advance of at least 4
            if(progress - lastProgress >= 4 || lastProgress == -1){
                // For example, if progress runs 0, 2, 5, 7, 9, then reports are sent at 0, 5 and
                // 9.
                receiver.invoke(downloadingAudioTask.copy(progress = progress))
                lastProgress = progress
            }
        }

        // Remove audio files that no longer belong to any sound multimedia
        val multimediaNames = soundMultimedias.map { "${it.id}.mp3" }
        // listFiles returns null when the path is not a readable directory, and then nothing is
        // deleted. If there are no sound records, every file in the directory is removed.
        File(provider.getPath()).listFiles()?.toList()?.forEach {
            if (!multimediaNames.contains(it.name)) {
                it.delete()
            }
        }
    }
}
