package pl.norririo.library.coroutinePush.pushManager

import java.util.Locale

import pl.norririo.library.coroutinePush.event.EventSubscribeResult
import pl.norririo.library.coroutinePush.event.PushEvent
import pl.norririo.library.coroutinePush.networking.PushApiResponse

/**
 * Push manager that controls registration, push event subscribers etc.
 */
interface PushManager {

    /*
    Get all [PushEvent] which current device is subscribed to.
     */
    suspend fun getSubscribedEvents(): List<PushEvent>

    /**
     * Register information to server about ability to receive push messages on device with provided [String] FireBase token and languageCode [Locale].
     * @return [PushApiResponse] which may contain error.
     */
    suspend fun register(token: String, locale: Locale): PushApiResponse

    /**
     * Refresh information to server about ability to receive push messages on device with provided [String] FireBase token and languageCode [Locale].
     * @return [PushApiResponse] which may contain error.
     */
    suspend fun refreshToken(token: String, locale: Locale): PushApiResponse

    /**
     * Subscribe to receive push messages by [PushEvent] on device with provided [String] FireBase token.
     * @return [EventSubscribeResult] of the subscription.
     */
    suspend fun subscribeToEvent(pushEvent: PushEvent, token: String): EventSubscribeResult

    /**
     * Unsubscribe device to receive push messages by [PushEvent], on device with provided [String] FireBase token.
     * @return [PushApiResponse] which may contain error.
     */
    suspend fun unsubscribeEvent(pushEvent: PushEvent, token: String): PushApiResponse
}
