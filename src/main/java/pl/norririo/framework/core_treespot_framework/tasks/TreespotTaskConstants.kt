package pl.norririo.framework.core_treespot_framework.tasks

import kotlinx.android.parcel.Parcelize
import pl.norririo.framework.core.taskSystem.ServiceTask
import pl.norririo.framework.core.taskSystem.TaskType

/** The guide's background tasks; those that change the database are of type DATABASE. */
@Parcelize
enum class TreespotTaskConstants(override val type: TaskType = TaskType.LOADING_DATA) : ServiceTask {
    CREATE_BASE_ROUTER_TASK,
    LOAD_GPX_FILES,
    DOWNLOAD_GPX_TASK,
    UPDATE_DATABASE_TASK(TaskType.DATABASE),
    DOWNLOAD_PICTURES_TASK,
    DOWNLOAD_AUDIO_TASK,
    DOWNLOAD_PANORAMA_TASK,
    DOWNLOAD_MAP_TASK;

    override val key: String get() = name
}
