/*
 * Names the audio guide's two background tasks. Each is a LOADING_DATA task whose key is its enum
 * name, so a renamed constant changes its key.
 */
package pl.norririo.framework.treespot_audioguide_framework.backgroundTasks

import kotlinx.android.parcel.Parcelize
import pl.norririo.framework.core.taskSystem.ServiceTask
import pl.norririo.framework.core.taskSystem.TaskType

/** The audio guide's background tasks. */
@Parcelize
enum class AudioguideTaskConstants(override val type: TaskType = TaskType.LOADING_DATA) : ServiceTask {
    LOAD_FROM_PLACES_TASK,
    LOAD_FROM_TRIP_TASK;

    override val key: String get() = name
}
