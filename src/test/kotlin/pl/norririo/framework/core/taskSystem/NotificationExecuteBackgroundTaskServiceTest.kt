/*
 * Starts a test subclass of the notification task service under Robolectric and records the states
 * its emitter publishes up to IDLE. The service builds a task for every enum value. The tests
 * expect only the tasks put in the start extras to run, in descending priority, and executed
 * collects the ones that finish.
 */
package pl.norririo.framework.core.taskSystem

import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationCompat
import kotlinx.android.parcel.Parcelize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import pl.norririo.framework.core.extensions.putServiceTask

@Parcelize
enum class TestTask(override val type: TaskType) : ServiceTask {
    /**
     * C is the only DATABASE task, so checkIfServiceHasDatabaseTask holds while C is among the
     * working tasks.
     */
    A(TaskType.LOADING_DATA), B(TaskType.LOADING_DATA), C(TaskType.DATABASE), FAILING(TaskType.LOADING_DATA);

    override val key: String get() = name
}

class TestTaskService : NotificationExecuteBackgroundTaskService() {
    override val UPDATE_NOTIFICATION_ID = 1
    override val channelName = "tasks"
    override val emitter: TaskEmitter = testEmitter
    override val notificationProvider: (String) -> NotificationCompat.Builder =
        { NotificationCompat.Builder(this, it).setSmallIcon(android.R.drawable.ic_dialog_info) }

    override fun loadTaskList(extras: Bundle): List<BackgroundTask> = TestTask.values().map { task ->
        object : BackgroundTask(task) {
            override fun doExecute(receiver: (TaskState) -> Unit, errorReceiver: (TaskServiceState.ERROR) -> Unit) {
                // The failure is signalled by an exception rather than errorReceiver; the second
                // test expects an ERROR state from it.
                if (task == TestTask.FAILING) throw IllegalStateException("no server")
                executed += task
            }
        }
    }

    /**
     * The emitter and results are static so the test can reach them from the instance Robolectric
     * creates; run clears executed first because the list outlives each test.
     */
    companion object {
        val testEmitter = object : TaskEmitter() {}
        val executed = mutableListOf<TestTask>()
    }
}

@RunWith(RobolectricTestRunner::class)
class NotificationExecuteBackgroundTaskServiceTest {

    private fun run(extras: Bundle): List<TaskServiceState> {
        TestTaskService.executed.clear()
        // skip(1) drops the first state delivered, and takeUntil completes the stream at the first
        // IDLE, so awaitTerminalEvent returns.
        val states = TestTaskService.testEmitter.observeServiceState.skip(1)
            .takeUntil { it == TaskServiceState.IDLE }.test()
        // Calls onStartCommand with no flags, start id 1, and an intent carrying the extras.
        Robolectric.buildService(TestTaskService::class.java, Intent().putExtras(extras))
            .create().startCommand(0, 1)
        states.awaitTerminalEvent()
        return states.values()
    }

    @Test
    fun runsThePutTasksByPriorityAndReportsWorkingThenIdle() {
        // C has priority 5 and A has 1, so C is expected first.
        val states = run(Bundle().putServiceTask(TestTask.A, 1).putServiceTask(TestTask.C, 5))

        assertEquals(listOf(TestTask.C, TestTask.A), TestTaskService.executed)
        val working = states[0] as TaskServiceState.WORKING
        assertEquals(listOf(TestTask.C, TestTask.A), working.tasks)
        assertTrue(TaskServiceObserver.checkIfServiceHasDatabaseTask(working))
        assertEquals(TaskServiceState.IDLE, states.last())
    }

    @Test
    fun aFailingTaskReportsAnErrorAndTheOthersStillRun() {
        // B is put without a priority, so FAILING at 9 comes first and throws; B still runs, and
        // the error is expected as the second state.
        val states = run(Bundle().putServiceTask(TestTask.FAILING, 9).putServiceTask(TestTask.B))

        assertEquals(listOf(TestTask.B), TestTaskService.executed)
        assertTrue(states[1] is TaskServiceState.ERROR)
        assertEquals(TaskServiceState.IDLE, states.last())
    }
}
