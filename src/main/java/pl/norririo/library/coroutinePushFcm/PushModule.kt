/*
 * Builds a Koin module that binds the push manager, the token memory and the refresh manager as
 * singletons. The push manager's listener, logger, networking and event memory must be defined in
 * other modules loaded with this one. The token memory needs Koin to be started with an Android
 * context.
 */
package pl.norririo.library.coroutinePushFcm

import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import pl.norririo.library.coroutinePush.event.PushEventMemory
import pl.norririo.library.coroutinePush.listener.PushListener
import pl.norririo.library.coroutinePush.logger.PushLogger
import pl.norririo.library.coroutinePush.networking.PushNetworking
import pl.norririo.library.coroutinePush.pushManager.PushManager
import pl.norririo.library.coroutinePush.token.PushTokenMemory
import pl.norririo.library.coroutinePushFcm.pushManager.ListenerPushManager
import pl.norririo.library.coroutinePushFcm.refresh.PushRefreshManager
import pl.norririo.library.coroutinePushFcm.token.PreferencesPushTokenMemory

object PushModule {

    /**
     * Declared as invoke so callers write PushModule(); each call builds a new module.
     */
    operator fun invoke() = module {

        single<PushManager> {
            ListenerPushManager(
                pushListener = get<PushListener>(),
                pushLogger = get<PushLogger>(),
                pushNetworking = get<PushNetworking>(),
                pushEventMemory = get<PushEventMemory>()
            )
        }

        single<PushTokenMemory> { PreferencesPushTokenMemory(androidContext()) }

        single<PushRefreshManager>{
            PushRefreshManager()
        }

    }
}
