/*
 * Holds the notification states for each background task, built from string resources and copied
 * with progress by the tasks.
 */
package pl.norririo.framework.treespot_framework.backgroundTasks.taskStates

import pl.norririo.framework.core.taskSystem.TaskState
import pl.norririo.framework.treespot_framework.R

/** What the background tasks show in the service's notification. */
val updatingDatabaseTask = TaskState(R.string.task_updating_database)
val downloadingPicturesTask = TaskState(R.string.task_downloading_pictures)
val downloadingPanoramasTask = TaskState(R.string.task_downloading_panoramas)
val downloadingMapTask = TaskState(R.string.task_downloading_map)
