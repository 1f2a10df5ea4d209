package pl.norririo.framework.core_treespot_framework.splash

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.ext.android.getKoin
import pl.norririo.framework.core_database.databaseManager.AbstractDatabaseManager
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.database.TreespotDatabase
import pl.norririo.library.units_library.time.Millisecond

/**
 * The app's first screen: it builds the databases, lets the app queue its start tasks, then hands
 * on to [onFinished] with the extras it was launched with.
 */
abstract class AbstractSplashActivity : AppCompatActivity(), CoroutineScope by MainScope() {

    abstract val layoutId: Int

    /** The databases whose version the splash checks. */
    open val databaseManagers: Map<TreespotDatabase, AbstractDatabaseManager>
        get() = mapOf(TreespotDatabase.NORMAL to BaseTreespotApplication.settings.databaseSettings.databaseManager)

    val splashViewModel by lazy { SplashViewModel(this, databaseManagers) { getKoin().get() } }

    /** Puts the tasks the start needs into the bundle, and may wait. */
    abstract suspend fun initStartTasks(bundle: Bundle)

    open fun onFinished(extras: Bundle?) {}

    /** Each time the screen comes into view. */
    open fun onEnterForeground() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        launch {
            (application as BaseTreespotApplication).createDatabases()
            splashViewModel.databasesCreated.complete(Unit)
            initStartTasks(Bundle())
            onFinished(intent.extras)
        }
    }

    override fun onStart() {
        super.onStart()
        onEnterForeground()
    }

    protected suspend fun delayFor(time: Millisecond) = delay(time.value)

    override fun onDestroy() {
        cancel()
        super.onDestroy()
    }
}
