/*
 * Tests the app's push integration through the messaging service declared in the manifest. A new
 * token must lead, asynchronously, to the "broadcast" event being stored in
 * `PreferencesEventMemory`. Messages must post notifications whose content intent views the
 * message's URL, or opens the app when no URL is given. `setUp` resets `ContentServer` and builds
 * the guide databases.
 */
package pl.norririo.treespot.powiat_namyslowski.push

import android.app.NotificationManager
import pl.norririo.treespot.application_basic.screen.guideDatabases
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.norririo.framework.core_database.staticFactory.createDefaultRetrofit
import pl.norririo.framework.treespot_database.ContentServer
import pl.norririo.library.coroutinePush.event.PushEvent
import pl.norririo.library.coroutinePushFcm.CoroutinePush
import pl.norririo.library.coroutinePushFcm.FcmPushInitializator
import pl.norririo.library.coroutinePushFcm.event.PreferencesEventMemory
import pl.norririo.treespot.application_basic.screen.waitFor

@RunWith(RobolectricTestRunner::class)
class AppPushTest {

    /**
     * This is a getter, so every use reads Robolectric's current application.
     */
    private val application get() = RuntimeEnvironment.getApplication()

    /** Firebase's part: it starts the manifest's messaging service and hands it a token or a message. */
    private val firebaseService: FirebaseMessagingService
        get() {
            @Suppress("UNCHECKED_CAST")
            val service = Class.forName("pl.norririo.library.coroutinePushFcm.FirebaseService") as Class<Service>
            // Each read of the property builds and creates a new service instance.
            return Robolectric.buildService(service).create().get() as FirebaseMessagingService
        }

    @Before
    fun setUp() {
        guideDatabases()
        ContentServer.reset()
    }

    /**
     * These are Firebase's notification keys, carrying the body text. Each extra pair is added as
     * a data field of the message.
     */
    private fun message(vararg data: Pair<String, String>) = RemoteMessage(Bundle().apply {
        putString("gcm.n.e", "1")
        putString("gcm.n.body", "Koncert na rynku")
        data.forEach { (key, value) -> putString(key, value) }
    })

    @Test
    fun `a new token registers with the push API and subscribes the default events`() {
        firebaseService.onNewToken("device-1")
        val memory = PreferencesEventMemory(application)
        // `hasEvent` runs inside `runBlocking`, so the check can be called as a plain condition
        // while polling.
        val subscribed = { runBlocking { memory.hasEvent(PushEvent("broadcast")) } }
        // Registration runs asynchronously after `onNewToken`, so the test polls until the event
        // is stored.
        waitFor(subscribed)
        assertTrue(subscribed())
    }

    @Test
    fun `a message posts a notification opening its url, or the app without one`() {
        firebaseService.onMessageReceived(message("url" to "http://vendor.example/koncert"))
        firebaseService.onMessageReceived(message())
        val manager = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Sorting by post time puts the URL message first. Each notification's pending intent is
        // unwrapped to the intent it would send.
        val (withUrl, plain) = shadowOf(manager).allNotifications.sortedBy { it.`when` }.map { shadowOf(it.contentIntent).savedIntent }
        assertEquals(2, shadowOf(manager).allNotifications.size)
        // The text checked is the body given by `message`; both messages carry the same one.
        assertEquals("Koncert na rynku", shadowOf(manager).allNotifications[0].extras.getString("android.text"))
        assertEquals(Intent.ACTION_VIEW to "http://vendor.example/koncert", withUrl.action to withUrl.dataString)
        // Without a URL, the intent has no data and just opens the app.
        assertNull(plain.data)
    }
}
