/*
 * Receives Firebase Cloud Messaging callbacks and passes them to collaborators provided by Koin. A
 * new token is logged at once, then saved and registered in a coroutine. An incoming message
 * becomes a PushMessage, goes to the push listener and is then logged.
 */
package pl.norririo.library.coroutinePushFcm

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import pl.norririo.library.coroutinePush.listener.PushListener
import pl.norririo.library.coroutinePush.logger.PushLogger
import pl.norririo.library.coroutinePush.pushManager.PushManager
import pl.norririo.library.coroutinePush.pushMessage.PushData
import pl.norririo.library.coroutinePush.pushMessage.PushMessage
import pl.norririo.library.coroutinePush.token.PushTokenMemory

internal class FirebaseService : FirebaseMessagingService() {

    /**
     * Koin resolves these on first access, so its modules must be loaded before any callback
     * arrives.
     */
    private val pushListener: PushListener by inject()
    private val pushTokenMemory: PushTokenMemory by inject()
    private val pushManager: PushManager by inject()
    private val pushLogger: PushLogger by inject()

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        pushLogger.logNewToken(token)
        // GlobalScope moves this work off the callback and outside the service's lifetime; the
        // token is saved before it is registered.
        GlobalScope.launch {
            pushTokenMemory.savePushToken(token)
            pushManager.register(token, resources.configuration.locale)
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        val pushMessage = message.toPushMessage()
        pushListener.onPushReceived(pushMessage)
        pushLogger.logPushReceived(pushMessage)
    }

    /**
     * A missing notification gives a null title and an empty body.
     */
    private fun RemoteMessage.toPushMessage(): PushMessage {
        return PushMessage(
            title = notification?.title,
            body = notification?.body.orEmpty(),
            data = PushData(data)
        )
    }
}
