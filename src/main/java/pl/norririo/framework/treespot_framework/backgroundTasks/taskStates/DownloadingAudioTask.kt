package pl.norririo.framework.treespot_framework.backgroundTasks.taskStates

import pl.norririo.framework.core.taskSystem.TaskState
import pl.norririo.framework.treespot_framework.R

/** The audio download's notification, before its progress is set. */
val downloadingAudioTask = TaskState(R.string.audioguide_downloading_audio)
