/*
 * Implements PushManager by pairing PushNetworking calls with a PushEventMemory that records
 * subscribed events. Subscribe and unsubscribe change that memory only after the network returns
 * Success, so it holds only changes the server accepted; token calls pass straight through.
 */
package pl.norririo.library.coroutinePushFcm.pushManager

import java.util.Locale

import pl.norririo.library.coroutinePush.event.EventSubscribeResult
import pl.norririo.library.coroutinePush.event.PushEvent
import pl.norririo.library.coroutinePush.event.PushEventMemory
import pl.norririo.library.coroutinePush.networking.PushApiResponse
import pl.norririo.library.coroutinePush.networking.PushNetworking
import pl.norririo.library.coroutinePush.pushManager.PushManager

open class DefaultPushManager(
    val pushNetworking: PushNetworking,
    val pushEventMemory: PushEventMemory
) : PushManager {

    override suspend fun getSubscribedEvents(): List<PushEvent> {
        return pushEventMemory.getEvents()
    }

    override suspend fun refreshToken(token: String, locale: Locale): PushApiResponse {
        // Only the language code of the locale is sent, e.g. Locale("pl", "PL") gives "pl"; the
        // country part is dropped.
        return pushNetworking.ping(token, locale.language)
    }

    override suspend fun register(token: String, locale: Locale): PushApiResponse {
        return pushNetworking.register(token, locale.language)
    }

    override suspend fun subscribeToEvent(pushEvent: PushEvent, token: String): EventSubscribeResult {
        // An event already in memory returns NotNeeded with no network call, so repeated
        // subscribes cost nothing.
        if (pushEventMemory.hasEvent(pushEvent)) return EventSubscribeResult.NotNeeded
        val pushApiResponse = pushNetworking.subscribe(token, pushEvent.name)
        // Any other response leaves memory unchanged, so a later subscribe for this event tries
        // the network again.
        if (pushApiResponse == PushApiResponse.Success) {
            pushEventMemory.putEvent(pushEvent)
        }
        return EventSubscribeResult.fromPushApiResponse(pushApiResponse)
    }

    override suspend fun unsubscribeEvent(pushEvent: PushEvent, token: String): PushApiResponse {
        // Memory is not checked first, so the request is sent even for an event that was never
        // recorded.
        val pushApiResponse = pushNetworking.unsubscribe(token, pushEvent.name)
        if (pushApiResponse == PushApiResponse.Success) {
            pushEventMemory.removeEvent(pushEvent)
        }
        return pushApiResponse
    }
}
