/*
 * Wraps a PushListener, passing each callback on to it first and then doing subscription work in
 * the given coroutine scope. A token refresh subscribes to the default events. Registration first
 * retries the events held in eventMemory, then subscribes the defaults. Only retried events are
 * removed from memory, and only when their subscription succeeds.
 */
package pl.norririo.library.coroutinePushFcm.listener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import pl.norririo.library.coroutinePush.event.PushEvent
import pl.norririo.library.coroutinePush.event.PushEventMemory
import pl.norririo.library.coroutinePush.listener.PushListener
import pl.norririo.library.coroutinePush.pushManager.PushManager
import pl.norririo.library.coroutinePush.pushMessage.PushMessage

/** Internal push listener, subscriptions are launched in [coroutineScope] **/
internal class InternalPushListener(
    private val listener: PushListener,
    private val defaultEvents: List<PushEvent>,
    internal val eventMemory: PushEventMemory,
    private val coroutineScope: CoroutineScope
): PushListener {

    override fun onTokenRefreshed(token: String, pushManager: PushManager) {
        listener.onTokenRefreshed(token, pushManager)
        subscribeToDefaultEvents(pushManager, token)
    }

    override fun onPushReceived(message: PushMessage) {
        listener.onPushReceived(message)
    }

    override fun onRegistered(token: String, pushManager: PushManager) {
        listener.onRegistered(token, pushManager)
        coroutineScope.launch {
            // This suspends until every retry it launched has finished, so default subscriptions
            // start only after the stored events were tried.
            resubscribeToEvents(pushManager, token)
            subscribeToDefaultEvents(pushManager, token)
        }
    }

    /** Subscribe again to all events stored in [eventMemory], removing those subscribed successfully **/
    internal suspend fun resubscribeToEvents(
        pushManager: PushManager,
        token: String
    ) = coroutineScope {
        eventMemory.getEvents().forEach { pushEvent ->
            launch {
                val result = pushManager.subscribeToEvent(pushEvent, token)
                if (result.isSuccess) eventMemory.removeEvent(pushEvent)
            }
        }
    }

    /** Subscribe to all events from [defaultEvents] **/
    private fun subscribeToDefaultEvents(
        pushManager: PushManager,
        token: String
    ) {
        defaultEvents.forEach { subscribeToEvent(pushManager, it, token) }
    }

    /** Launch subscribe to event **/
    private fun subscribeToEvent(
        pushManager: PushManager,
        event: PushEvent,
        token: String
    ) {
        // Fire-and-forget: the subscription result is discarded and the caller does not wait.
        coroutineScope.launch {
            pushManager.subscribeToEvent(event, token)
        }
    }
}
