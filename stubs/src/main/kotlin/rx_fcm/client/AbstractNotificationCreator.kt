// Stand-in for rx_fcm, an older push library that is not served. Only the members the app's
// NotificationCreator uses: it posts real notifications through the platform's NotificationManager.
package rx_fcm.client

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import rx_fcm.Message
import java.util.concurrent.atomic.AtomicInteger

/** An app says how its notifications look; each one posted gets its own id. */
abstract class AbstractNotificationCreator {
    abstract fun getChannelId(): String
    abstract fun getSmallIconResId(): Int
    abstract fun getTitle(): String
    abstract fun getBaseNotColor(): Int
    abstract fun getChannelName(): String
    abstract fun parseNotificationData(it: Message)

    private val ids = AtomicInteger()

    /** A notification that opens the url in the browser when tapped. */
    fun createUrlNot(context: Context, body: String, url: String) =
        post(context, body, Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    /** A notification that opens the app when tapped. */
    fun createNormalNot(context: Context, body: String) =
        post(context, body, context.packageManager.getLaunchIntentForPackage(context.packageName) ?: Intent())

    private fun post(context: Context, body: String, intent: Intent) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(NotificationChannel(getChannelId(), getChannelName(), NotificationManager.IMPORTANCE_DEFAULT))
        val id = ids.incrementAndGet()
        val pendingIntent = PendingIntent.getActivity(
            context, id, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_IMMUTABLE
        )
        manager.notify(id, NotificationCompat.Builder(context, getChannelId())
            .setSmallIcon(getSmallIconResId())
            .setColor(getBaseNotColor())
            .setContentTitle(getTitle())
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build())
    }
}
