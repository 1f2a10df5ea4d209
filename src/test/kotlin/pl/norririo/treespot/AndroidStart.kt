package pl.norririo.treespot

import android.app.Application
import android.app.Instrumentation
import android.content.ContentProvider
import android.content.pm.PackageManager
import androidx.core.content.FileProvider
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowInstrumentation
import pl.norririo.framework.treespot_database.ContentServer

/**
 * The host's part of an app's start that Robolectric leaves out (robolectric.properties names it for every test):
 * each start is a new process, so Koin is not running yet and the content server's stand-in has its sample data,
 * and Android creates the manifest's content providers before it calls Application.onCreate.
 * Robolectric gives each test a new data folder, so FileProvider's roots, kept for the process, start empty too.
 */
@Implements(Instrumentation::class)
class AndroidStart : ShadowInstrumentation() {
    @Implementation
    protected fun callApplicationOnCreate(application: Application) {
        stopKoin()
        ContentServer.reset()
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        application.packageManager.getPackageInfo(application.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()
            .forEach { info ->
                val provider = Class.forName(info.name).getDeclaredConstructor().newInstance() as ContentProvider
                provider.attachInfo(application, info)
                info.authority.split(';').forEach { ShadowContentResolver.registerProviderInternal(it, provider) }
            }
        application.onCreate()
    }
}
