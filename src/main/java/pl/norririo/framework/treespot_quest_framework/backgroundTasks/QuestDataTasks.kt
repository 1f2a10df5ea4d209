/*
 * Defines three background tasks that refresh quest data: replacing the quest database, caching
 * quest pictures and downloading task media. The picture and media tasks read quest ids through a
 * repository chain built fresh by questRepository(). All three report progress as copies of
 * updatingQuestsTask.
 */
package pl.norririo.framework.treespot_quest_framework.backgroundTasks

import com.bumptech.glide.Glide

import pl.norririo.framework.core.taskSystem.BackgroundTask
import pl.norririo.framework.core.taskSystem.TaskServiceState
import pl.norririo.framework.core.taskSystem.TaskState
import pl.norririo.framework.core_database.updater.DatabaseFetchResult
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.file.FileType
import pl.norririo.framework.core_treespot_framework.imageManager.UrlProvider
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestSqlBuilder
import pl.norririo.framework.treespot_quest_framework.converter.QuestTaskConverter
import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTaskType
import pl.norririo.framework.treespot_quest_framework.repository.QuestGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestTaskRepository
import pl.norririo.framework.treespot_quest_framework.settings.AbstractQuestSettings
import pl.norririo.framework.treespot_quest_framework.taskFactory.QuestTaskConstants
import pl.norririo.library.file_manager_library.FileLoader
import pl.norririo.library.mvvm.architecture.error.RequestFailure

/**
 * Each call builds a new chain, nesting the task repository (with its converter) inside the game
 * repository, inside the quest repository. Nothing is shared between tasks or runs.
 */
private fun questRepository() = QuestRepository(QuestGameRepository(QuestTaskRepository(QuestTaskConverter())))

/**
 * Returns the ids of every quest the plain QuestSqlBuilder query returns, without withAll, reading
 * them on the calling thread.
 */
private fun questIds() = questRepository().simpleGetAndConvertItems(QuestSqlBuilder().buildSql()).map { it.id }

/** Replaces the quest database with the content server's newer one, keeping the player's plays. */
class UpdateQuestDatabaseTask : BackgroundTask(QuestTaskConstants.UPDATE_QUEST_DATABASE_TASK, canBeInBackground = true) {
    override fun doExecute(receiver: (TaskState) -> Unit, errorReceiver: (TaskServiceState.ERROR) -> Unit) {
        // Only an Error result is treated as failure and is reported as status 500 with its
        // throwable wrapped. Any other result is reported as finished at 100.
        when (val result = QuestDatabaseManager.updateDatabase()) {
            is DatabaseFetchResult.Error -> errorReceiver(TaskServiceState.ERROR(RequestFailure(result.throwable), 500))
            else -> receiver(updatingQuestsTask.copy(progress = 100))
        }
    }
}

/** Downloads each quest's picture into the image cache, for showing offline. */
class DownloadQuestPicturesTask : BackgroundTask(QuestTaskConstants.DOWNLOAD_QUEST_PICTURES_TASK, canBeInBackground = true) {
    override fun doExecute(receiver: (TaskState) -> Unit, errorReceiver: (TaskServiceState.ERROR) -> Unit) {
        // The ids are read once, so the total used for progress stays fixed while the loop runs.
        val ids = questIds()
        ids.forEachIndexed { index, id ->
            Glide.with(BaseTreespotApplication.application).downloadOnly().load(UrlProvider.getQuestPictureUrl(id)).submit().get()
            receiver(updatingQuestsTask.copy(progress = TaskState.calcProgress(index, ids.size)))
        }
    }
}

/**
 * Downloads the media of the photo and audio tasks that are missing from the quest folder, named
 * as the task page asks for them; of every quest, or of the quest questId names.
 */
class UpdateQuestMediaTask(private val questId: Int = 0) : BackgroundTask(
    if (questId == 0) QuestTaskConstants.UPDATE_QUEST_MEDIA_TASK else QuestTaskConstants.UPDATE_MEDIA_FOR_SINGLE_QUEST_TASK,
    canBeInBackground = true
) {
    override fun doExecute(receiver: (TaskState) -> Unit, errorReceiver: (TaskServiceState.ERROR) -> Unit) {
        val games = questRepository().questGameRepository
        // A questId of 0 means every quest; any other value means just that one. The games' tasks
        // are flattened, and only tasks whose type is a HasMultimediaTaskType are kept.
        val tasks = (if (questId == 0) questIds() else listOf(questId)).flatMap { games.findGamesByQuestId(it) }
            .flatMap { it.tasks.orEmpty() }.filter { it.type is QuestTaskType.HasMultimediaTaskType }
        val folder = BaseTreespotApplication.fileSettings.getFileProvider(FileType.QUEST)
        val loader = FileLoader.OnlineLoader(BaseTreespotApplication.application)
        tasks.forEachIndexed { index, task ->
            val name = AbstractQuestSettings.getTaskMediaFile(task)
            // Audio tasks are fetched from the audio URL; every other multimedia task is fetched
            // from the task media URL.
            val url = if (task.type == QuestTaskType.Audio) UrlProvider.getQuestGameAudioUrl(task.id) else UrlProvider.getQuestTaskMediaUrl(task.id)
            // A file that already exists is skipped, so a rerun only fetches what is missing. A
            // null load result moves nothing, and progress is still reported.
            if (!folder.exists(name)) loader.load(url)?.let { folder.moveFile(name, it) }
            receiver(updatingQuestsTask.copy(progress = TaskState.calcProgress(index, tasks.size)))
        }
    }
}
