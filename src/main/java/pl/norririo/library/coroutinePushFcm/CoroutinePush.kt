/*
 * Sets up push handling by building a Retrofit event API, a preferences-backed event memory and a
 * listener wrapper, then registering them as Koin singletons alongside PushModule. initialize is
 * the single entry point and runs these steps in order. It reads FcmPushInitializator.appContext
 * for the preferences, the debuggable check and Koin's Android context. The listener gets default
 * events chosen from the two flags and whether the build is debuggable.
 */
package pl.norririo.library.coroutinePushFcm

import android.content.Context
import android.content.pm.ApplicationInfo

import pl.norririo.library.coroutinePush.event.PushEvent
import pl.norririo.library.coroutinePush.event.PushEventMemory
import pl.norririo.library.coroutinePush.event.broadcast
import pl.norririo.library.coroutinePush.event.dev
import pl.norririo.library.coroutinePush.listener.PushListener
import pl.norririo.library.coroutinePush.logger.ConsolePushLogger
import pl.norririo.library.coroutinePush.logger.PushLogger
import pl.norririo.library.coroutinePush.networking.PushNetworking
import pl.norririo.library.coroutinePushFcm.event.PreferencesEventMemory
import pl.norririo.library.coroutinePushFcm.listener.InternalPushListener
import pl.norririo.library.coroutinePushFcm.networking.PushEventApi
import pl.norririo.library.coroutinePushFcm.networking.RetrofitPushNetworking

import kotlinx.coroutines.GlobalScope

import org.koin.android.ext.koin.androidContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import org.koin.dsl.module

import retrofit2.Retrofit

object CoroutinePush {

    /**
     * pushEndPoint defaults to empty and is passed only to RetrofitPushNetworking; pushLogger
     * defaults to ConsolePushLogger and both subscribe flags default to true.
     */
    fun initialize(
        retrofit: Retrofit,
        listener: PushListener,
        pushEndPoint: String = "",
        pushLogger: PushLogger = ConsolePushLogger(),
        subscribeToDev: Boolean = true,
        subscribeToBroadcast: Boolean = true
    ) {
        val api: PushEventApi = retrofit.create(PushEventApi::class.java)
        val eventMemory = PreferencesEventMemory(FcmPushInitializator.appContext)
        val internalPushListener = createInternalPushListener(subscribeToDev, subscribeToBroadcast, listener, eventMemory)
        val initModule = createInitModule(eventMemory, internalPushListener, api, pushEndPoint, pushLogger)

        initializeKoin(initModule)
    }

    private fun createInitModule(
        eventMemory: PreferencesEventMemory,
        internalPushListener: InternalPushListener,
        api: PushEventApi,
        pushEndPoint: String,
        pushLogger: PushLogger
    ): Module {
        return module {
            single<PushEventMemory> { eventMemory }
            single<PushListener> { internalPushListener }
            // The networking singleton is built on first Koin lookup, while the other three return
            // instances already created in initialize.
            single<PushNetworking> { RetrofitPushNetworking(api, pushEndPoint) }
            single<PushLogger> { pushLogger }
        }
    }

    private fun createInternalPushListener(
        subscribeToDev: Boolean,
        subscribeToBroadcast: Boolean,
        listener: PushListener,
        eventMemory: PreferencesEventMemory
    ): InternalPushListener {
        // With both flags true, a debuggable build gets [dev, broadcast] and a release build gets
        // only [broadcast]; with both false the list is empty.
        val events = mutableListOf<PushEvent>().apply {
            if (subscribeToDev && FcmPushInitializator.appContext.isDevelop()) add(dev)
            if (subscribeToBroadcast) add(broadcast)
        }
        // GlobalScope is handed to the listener, so work it launches is tied to no lifecycle here.
        return InternalPushListener(listener, events, eventMemory, GlobalScope)
    }

    private fun initializeKoin(initModule: Module) {

        // PushModule and initModule are passed together, in this order, on both Koin paths below.
        val koinModules = listOf(PushModule(), initModule)

        // Any IllegalStateException from loading leads to starting Koin with the same modules.
        try {
            loadKoinModules(koinModules)
        } catch (e: IllegalStateException) {
            // Koin is not started yet
            startKoin {
                // This is the same application context used for the event memory and the
                // debuggable check.
                androidContext(FcmPushInitializator.appContext)
                modules(koinModules)
            }
        }
    }

    /**
     * True when the application is built as debuggable.
     */
    fun Context.isDevelop(): Boolean = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

}
