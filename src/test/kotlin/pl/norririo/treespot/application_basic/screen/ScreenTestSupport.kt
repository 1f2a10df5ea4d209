package pl.norririo.treespot.application_basic.screen

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlinx.coroutines.runBlocking
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.powiat_namyslowski.App

/** Starts a screen as the navigator does: its class with the extras. */
fun <A : Activity> start(cls: Class<A>, extras: Bundle): A =
    Robolectric.buildActivity(cls, Intent(RuntimeEnvironment.getApplication(), cls).putExtras(extras)).setup().get()

/** Lets the main looper run until condition holds, for at most 5 s. */
fun waitFor(condition: () -> Boolean) =
    repeat(100) { if (!condition()) Thread.sleep(50).also { shadowOf(Looper.getMainLooper()).idle() } }

/** Lets the main looper run until get gives a value, and gives it; fails after attempts tries 50 ms apart. */
fun <T> waitForValue(attempts: Int = 100, get: () -> T?): T {
    repeat(attempts) {
        shadowOf(Looper.getMainLooper()).idle()
        get()?.let { return it }
        Thread.sleep(50)
    }
    error("timed out")
}

/** The names in a list's rows, in their order. */
fun rows(activity: Activity, list: RecyclerView = activity.findViewById(R.id.list)): List<String> =
    (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.item_name).text.toString() }

/** The guide's and the quest databases, as the splash screen creates them on the app's first start. */
fun guideDatabases() = runBlocking { (RuntimeEnvironment.getApplication() as App).createDatabases() }
