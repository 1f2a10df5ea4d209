/*
 * Logging sink for the push lifecycle: new and refreshed tokens, received messages, subscription
 * changes, subscriber registration, errors and free-form text. ConsolePushLogger implements it.
 */
package pl.norririo.library.coroutinePush.logger

import pl.norririo.library.coroutinePush.event.PushEvent
import pl.norririo.library.coroutinePush.pushMessage.PushMessage

interface PushLogger {

  fun logNewToken(token: String)

  fun logTokenRefreshed(token: String)

  fun logPushReceived(message: PushMessage)

  fun logMessage(message: String)

  fun logError(throwable: Throwable)

  fun logEventSubscribed(event: PushEvent)

  fun logEventUnsubscribed(event: PushEvent)

  fun logEventAlreadySubscribed(pushEvent: PushEvent)

  fun logSubscriberRegistered(token: String)
}
