/*
 * Re-sends the current Firebase instance token to the PushManager each time the whole app process
 * comes to the foreground. startListening stores the locale supplier and registers this object on
 * the process lifecycle. onResume then asks Firebase for the instance id, and when that finishes
 * it launches a coroutine that calls refreshToken with the token and the locale. startListening
 * must run before any resume is observed, because languageProvider is lateinit. Exceptions from
 * the Firebase calls are caught and printed rather than rethrown.
 */
package pl.norririo.library.coroutinePushFcm.refresh

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.firebase.iid.FirebaseInstanceId
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import pl.norririo.library.coroutinePush.pushManager.PushManager
import java.util.Locale

class PushRefreshManager: LifecycleObserver, KoinComponent{

    lateinit var languageProvider: () -> Locale

    private val rootScope = getKoin()._scopeRegistry.rootScope

    /**
     * Resolved from the Koin root scope on first access, so Koin must be started before the first
     * refresh.
     */
    internal val pushManager: PushManager by lazy {
        rootScope.get<PushManager>()
    }


    fun startListening(languageProvider: () -> Locale){

        this.languageProvider = languageProvider

        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume(){
        try {
            FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener {
                    try {
                        // Reading the result of a failed task throws, and the catch below handles
                        // that. A null result or token skips the refresh.
                        it.result?.token?.let {
                            GlobalScope.launch {
                                pushManager.refreshToken(it, languageProvider.invoke())
                            }
                        }
                    }catch (e: Throwable){
                        e.printStackTrace()
                        println("NO GOOGLE SERVICES")
                    }

                }

        }catch (e: Throwable){
            e.printStackTrace()
            println("NO GOOGLE SERVICES")
        }
    }

}
