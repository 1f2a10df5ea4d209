/*
 * Adds PushListener callbacks to register and refreshToken on top of LoggerPushManager. Each
 * method delegates to the parent first, notifies the listener only when the response is Success,
 * and returns the response unchanged; all other calls are inherited as they are.
 */
package pl.norririo.library.coroutinePushFcm.pushManager

import java.util.Locale

import pl.norririo.library.coroutinePush.event.PushEventMemory
import pl.norririo.library.coroutinePush.listener.PushListener
import pl.norririo.library.coroutinePush.logger.PushLogger
import pl.norririo.library.coroutinePush.networking.PushApiResponse
import pl.norririo.library.coroutinePush.networking.PushNetworking

class ListenerPushManager(
    private val pushListener: PushListener,
    pushLogger: PushLogger,
    pushNetworking: PushNetworking,
    pushEventMemory: PushEventMemory
) : LoggerPushManager(pushLogger, pushNetworking, pushEventMemory) {

    override suspend fun refreshToken(token: String, locale: Locale): PushApiResponse {
        val result = super.refreshToken(token, locale)
        // Failed responses skip the callback, so the listener only ever gets accepted tokens,
        // together with this manager.
        if (result is PushApiResponse.Success) {
            pushListener.onTokenRefreshed(token, this)
        }
        return result
    }

    override suspend fun register(token: String, locale: Locale): PushApiResponse {
        val result = super.register(token, locale)
        // The listener runs after the parent call has finished.
        if (result is PushApiResponse.Success) {
            pushListener.onRegistered(token, this)
        }
        return result
    }
}
