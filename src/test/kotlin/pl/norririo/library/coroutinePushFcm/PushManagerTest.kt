/*
 * Robolectric tests of ListenerPushManager, using a recording fake for the network and event
 * memory built on the application context. They show that subscribing stores an event only after a
 * successful call and skips events that are already stored. They also show that unsubscribing
 * forgets an event only after success. The fake's response is switched between calls to reach each
 * branch.
 */
package pl.norririo.library.coroutinePushFcm

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.norririo.library.coroutinePush.event.EventSubscribeResult
import pl.norririo.library.coroutinePush.event.PushEvent
import pl.norririo.library.coroutinePush.listener.PushListener
import pl.norririo.library.coroutinePush.logger.ConsolePushLogger
import pl.norririo.library.coroutinePush.networking.PushApiResponse
import pl.norririo.library.coroutinePush.networking.PushNetworking
import pl.norririo.library.coroutinePush.pushManager.PushManager
import pl.norririo.library.coroutinePush.pushMessage.PushMessage
import pl.norririo.library.coroutinePushFcm.event.PreferencesEventMemory
import pl.norririo.library.coroutinePushFcm.pushManager.ListenerPushManager
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class PushManagerTest {

    /**
     * Every call appends a text naming the call and its token and event, or its token and
     * language, and returns whichever response is set at that moment. A test can therefore script
     * the outcomes and then check which calls went out; register leaves its proto argument out of
     * the record.
     */
    private class FakeNetworking : PushNetworking {
        var response: PushApiResponse = PushApiResponse.Success
        val calls = mutableListOf<String>()
        private fun answer(call: String) = response.also { calls += call }
        override suspend fun subscribe(token: String, event: String) = answer("subscribe $token $event")
        override suspend fun unsubscribe(token: String, event: String) = answer("unsubscribe $token $event")
        override suspend fun register(token: String, lang: String, proto: String) = answer("register $token $lang")
        override suspend fun ping(token: String, lang: String) = answer("ping $token $lang")
    }

    /**
     * Ignores every callback; the tests look only at results, memory and recorded calls.
     */
    private object NoListener : PushListener {
        override fun onPushReceived(message: PushMessage) {}
        override fun onRegistered(token: String, pushManager: PushManager) {}
        override fun onTokenRefreshed(token: String, pushManager: PushManager) {}
    }

    private val networking = FakeNetworking()
    private val memory = PreferencesEventMemory(RuntimeEnvironment.getApplication())
    private val manager = ListenerPushManager(NoListener, ConsolePushLogger(), networking, memory)
    private val event = PushEvent("news")

    @Test
    fun subscribeStoresOnlySuccessAndSkipsKnownEvents() = runBlocking {
        // A server error and a failure each map to their own result type and store nothing.
        networking.response = PushApiResponse.ServerError("busy")
        assertTrue(manager.subscribeToEvent(event, "t") is EventSubscribeResult.ServerError)
        networking.response = PushApiResponse.Failure(IOException())
        assertTrue(manager.subscribeToEvent(event, "t") is EventSubscribeResult.Failure)
        assertTrue(memory.getEvents().isEmpty())

        networking.response = PushApiResponse.Success
        // The first success stores the event. The repeat finds it stored and returns NotNeeded
        // without a network call, so three calls went out in all: two failed and one succeeded.
        assertEquals(EventSubscribeResult.Success, manager.subscribeToEvent(event, "t"))
        assertEquals(EventSubscribeResult.NotNeeded, manager.subscribeToEvent(event, "t"))
        assertEquals(listOf(event), manager.getSubscribedEvents())
        assertEquals(List(3) { "subscribe t news" }, networking.calls)
    }

    @Test
    fun unsubscribeForgetsEventOnlyOnSuccess() = runBlocking {
        // Put into memory directly, as if it had been subscribed earlier.
        memory.putEvent(event)
        networking.response = PushApiResponse.ServerError("busy")
        // Unsubscribing returns the network response itself, not a result type of its own; after a
        // server error the event stays stored.
        assertTrue(manager.unsubscribeEvent(event, "t") is PushApiResponse.ServerError)
        assertTrue(memory.hasEvent(event))

        networking.response = PushApiResponse.Success
        assertEquals(PushApiResponse.Success, manager.unsubscribeEvent(event, "t"))
        assertTrue(memory.getEvents().isEmpty())
        // Both attempts reached the network: the failed one and the successful one.
        assertEquals(List(2) { "unsubscribe t news" }, networking.calls)
    }
}
