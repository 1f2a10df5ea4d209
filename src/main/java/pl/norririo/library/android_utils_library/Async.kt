package pl.norririo.library.android_utils_library

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * The scope of a doAsync task: it holds its receiver weakly, so the task doesn't keep a closed
 * screen alive.
 */
class AsyncContext<T>(val weakRef: WeakReference<T>)

private val executor = Executors.newCachedThreadPool()
private val mainHandler = Handler(Looper.getMainLooper())

/**
 * Runs task on a background thread.
 */
fun <T> T.doAsync(task: AsyncContext<T>.() -> Unit): Future<*> {
    val context = AsyncContext(WeakReference(this))
    return executor.submit { context.task() }
}

/**
 * Runs f on the main thread with the receiver of doAsync, unless that receiver is gone.
 */
fun <T> AsyncContext<T>.uiThread(f: (T) -> Unit) {
    mainHandler.post { weakRef.get()?.let(f) }
}
