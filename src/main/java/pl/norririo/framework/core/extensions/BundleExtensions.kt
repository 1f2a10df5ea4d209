package pl.norririo.framework.core.extensions

import android.os.Bundle
import pl.norririo.framework.core.taskSystem.ServiceTask

private const val TASK_PREFIX = "task:"
private const val SERVICE_TASK_PREFIX = "service_task:"
private const val VERSION_KEY = "version"
private const val INDEX_KEY = "index"

private fun Enum<*>.taskKey() = TASK_PREFIX + javaClass.name + "." + name

/**
 * Asks the started screen to run the task; the priority orders the tasks it runs.
 */
fun Bundle.putTask(task: Enum<*>, priority: Int = 0): Bundle = apply { putInt(task.taskKey(), priority) }

fun Bundle.hasTask(task: Enum<*>): Boolean = containsKey(task.taskKey())

/**
 * Asks the background task service to run the task; higher priorities run first.
 */
fun Bundle.putServiceTask(task: ServiceTask, priority: Int = 0): Bundle =
    apply { putInt(SERVICE_TASK_PREFIX + task.key, priority) }

/** The priority the task was put with, or null when it was not put. */
fun Bundle.getServiceTaskPriority(task: ServiceTask): Int? =
    (SERVICE_TASK_PREFIX + task.key).let { if (containsKey(it)) getInt(it) else null }

fun Bundle.putVersion(version: String): Bundle = apply { putString(VERSION_KEY, version) }

fun Bundle.getVersion(): String? = getString(VERSION_KEY)

fun Bundle.putIndex(index: Int): Bundle = apply { putInt(INDEX_KEY, index) }

fun Bundle.getIndex(): Int? = if (containsKey(INDEX_KEY)) getInt(INDEX_KEY) else null
