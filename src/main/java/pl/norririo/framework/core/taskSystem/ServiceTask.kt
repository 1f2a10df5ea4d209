package pl.norririo.framework.core.taskSystem

import android.os.Parcelable

/**
 * Names a job of the background task service; the service runs the BackgroundTask whose task has
 * this key.
 */
interface ServiceTask : Parcelable {
    val key: String
    val type: TaskType
}
