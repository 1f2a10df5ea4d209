package pl.norririo.framework.core.taskSystem

import androidx.annotation.StringRes

/**
 * What a running task reports: its title for the notification and its progress in percent.
 */
data class TaskState(@StringRes val title: Int, val progress: Int = 0) {
    companion object {
        /** Percent done once the item at the 0-based index is finished. */
        fun calcProgress(index: Int, size: Int): Int = (index + 1) * 100 / size
    }
}
