/*
 * Callback contract for received push messages and for token registration and refresh; the
 * PushManager is passed along to both token callbacks.
 */
package pl.norririo.library.coroutinePush.listener

import pl.norririo.library.coroutinePush.pushManager.PushManager
import pl.norririo.library.coroutinePush.pushMessage.PushMessage

interface PushListener {

  fun onPushReceived(message: PushMessage)

  fun onRegistered(token: String, pushManager: PushManager)

  fun onTokenRefreshed(token: String, pushManager: PushManager)
}
