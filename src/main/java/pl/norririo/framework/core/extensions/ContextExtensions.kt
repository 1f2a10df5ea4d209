package pl.norririo.framework.core.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.core.content.FileProvider
import pl.norririo.framework.core.staticFactories.IntentFactory
import java.io.File
import java.io.IOException

/** Does nothing without a context, as when a fragment is detached. */
fun Context?.startWithDefaultAnimation(intent: Intent) {
    this ?: return
    startActivity(intent)
    (this as? Activity)?.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
}

fun Context?.startWithBundle(bundle: Bundle, cls: Class<*>) {
    this ?: return
    startWithDefaultAnimation(IntentFactory.createWithBundle(this, cls, bundle))
}

/** Opens the route to the position in Google Maps, or in the browser without the app. */
fun Context?.startGoogleMapNavigation(position: Location) = startWithDefaultAnimation(
    Intent(
        Intent.ACTION_VIEW,
        Uri.parse("https://www.google.com/maps/dir/?api=1&destination=${position.latitude},${position.longitude}")
    )
)

/**
 * Writes the bitmap as a PNG to the cache and gives its content URI under the FileProvider
 * authority; null when it can't be written.
 */
fun Bitmap.saveToCache(context: Context, authority: String): Uri? = try {
    val file = File(File(context.cacheDir, "images").apply { mkdirs() }, "image_${System.currentTimeMillis()}.png")
    file.outputStream().use { compress(Bitmap.CompressFormat.PNG, 100, it) }
    FileProvider.getUriForFile(context, authority, file)
} catch (e: IOException) {
    null
}

/** Seconds to milliseconds. */
fun Long.toMilis(): Long = this * 1000

/** Gives the switcher two plain text views when no factory has made its views yet. */
fun TextSwitcher.assureFactorySetOrSetDefault() {
    if (childCount == 0) setFactory { TextView(context) }
}
