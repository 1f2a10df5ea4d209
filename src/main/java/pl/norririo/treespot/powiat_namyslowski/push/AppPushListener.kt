/*
 * Turns each received push message into a notification built by NotificationCreator, using the
 * link variant when the payload carries a URL.
 */
package pl.norririo.treespot.powiat_namyslowski.push

import android.app.Application
import pl.norririo.library.coroutinePush.listener.PushListener
import pl.norririo.library.coroutinePush.pushManager.PushManager
import pl.norririo.library.coroutinePush.pushMessage.PushMessage
import pl.norririo.treespot.powiat_namyslowski.NotificationCreator

class AppPushListener(val application: Application) : PushListener {

    override fun onPushReceived(message: PushMessage) {
        val url = message.data.url
        // With no url, only the message body is shown, as a plain notification.
        if (url != null) {
            NotificationCreator.createUrlNot(application, message.body, url)
        } else {
            NotificationCreator.createNormalNot(application, message.body)
        }
    }

    /**
     * Neither this nor onTokenRefreshed stores the token or calls pushManager.
     */
    override fun onRegistered(
        token: String,
        pushManager: PushManager
    ) {
    }

    override fun onTokenRefreshed(
        token: String,
        pushManager: PushManager
    ) {
    }

}
