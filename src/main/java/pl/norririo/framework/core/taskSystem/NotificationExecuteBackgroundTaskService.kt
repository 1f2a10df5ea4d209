package pl.norririo.framework.core.taskSystem

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import pl.norririo.framework.core.extensions.getServiceTaskPriority
import pl.norririo.library.mvvm.architecture.error.RequestFailure
import java.util.concurrent.Executors

/**
 * A foreground service that runs, one after another on its own thread, the tasks put into its
 * intents (putServiceTask), the highest priority first. It reports WORKING with the tasks still to
 * run, errors as they come, and IDLE when all is done, and then stops.
 */
abstract class NotificationExecuteBackgroundTaskService : Service() {

    abstract val UPDATE_NOTIFICATION_ID: Int
    abstract val channelName: String
    abstract val emitter: TaskEmitter
    /** Gives a notification builder for the channel id. */
    abstract val notificationProvider: (String) -> NotificationCompat.Builder

    /** Every task the service knows; those put into the intent run. */
    abstract fun loadTaskList(extras: Bundle): List<BackgroundTask>

    private val executor = Executors.newSingleThreadExecutor()
    private val queued = mutableListOf<BackgroundTask>()
    private val executedKeys = mutableSetOf<String>()
    private var pendingStarts = 0
    private var lastStartId = 0

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(channelName, channelName, NotificationManager.IMPORTANCE_LOW)
            )
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground(UPDATE_NOTIFICATION_ID, notificationProvider(channelName).build())
        val extras = intent?.extras ?: Bundle()
        val tasks = synchronized(queued) {
            loadTaskList(extras)
                .filter { extras.getServiceTaskPriority(it.task) != null }
                .filter { it.repeatable || (it.task.key !in executedKeys && queued.none { q -> q.task.key == it.task.key }) }
                .sortedByDescending { extras.getServiceTaskPriority(it.task) }
                .also {
                    queued += it
                    pendingStarts++
                    lastStartId = startId
                    emitter.emit(TaskServiceState.WORKING(queued.map { task -> task.task }))
                }
        }
        executor.execute { runTasks(tasks) }
        return START_NOT_STICKY
    }

    private fun runTasks(tasks: List<BackgroundTask>) {
        tasks.forEach { task ->
            try {
                task.execute({ if (task.notification) showProgress(it) }, { emitter.emit(it) })
            } catch (e: Exception) {
                emitter.emit(TaskServiceState.ERROR(RequestFailure(e), 0))
            }
            synchronized(queued) {
                queued.remove(task)
                executedKeys += task.task.key
            }
        }
        val startId = synchronized(queued) {
            if (--pendingStarts > 0) return
            emitter.emit(TaskServiceState.IDLE)
            lastStartId
        }
        // Stops only if no intent came in since the last one counted here.
        stopSelf(startId)
    }

    private fun showProgress(state: TaskState) {
        NotificationManagerCompat.from(this).notify(
            UPDATE_NOTIFICATION_ID,
            notificationProvider(channelName)
                .setContentTitle(getString(state.title))
                .setProgress(100, state.progress, false)
                .build()
        )
    }

    override fun onDestroy() {
        executor.shutdownNow()
        super.onDestroy()
    }
}
