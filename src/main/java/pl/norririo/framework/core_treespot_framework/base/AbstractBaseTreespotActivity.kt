/*
 * Sets up a screen in onCreate: it inflates the layout, places or takes over the data fragment,
 * and binds the title relay to the toolbar's title view on the main thread. That title
 * subscription is held in onDestroyCompositeDisposable and ends when onDestroy clears it.
 */
package pl.norririo.framework.core_treespot_framework.base

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.core_treespot_framework.R
import pl.norririo.framework.core_treespot_framework.view.ViewStateStrategy

/**
 * A screen: its layout, inflated through the inflater, holds the data fragment in fragment_container,
 * and the toolbar shows the title provider's title. The intent's extras become the fragment's
 * arguments.
 */
abstract class AbstractBaseTreespotActivity : AppCompatActivity() {

    open val layoutId: Int = R.layout.base_fragment_container
    abstract val inflater: CoreInflater
    abstract var dataFragment: AbstractPostFragment
    abstract val titleProvider: RxRelay<String>
    open val viewStateStrategy: ViewStateStrategy? = null
    /** Whether the screen passes touches on to the app's menu. */
    open val doDispatchResidingMenuEvent: Boolean = true

    val onDestroyCompositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(inflater.inflate(layoutId))
        // After recreation the fragment manager has already restored the fragment, so it is taken
        // over instead of replaced and keeps its state.
        val restored = supportFragmentManager.findFragmentById(R.id.fragment_container) as? AbstractPostFragment
        if (restored != null) {
            dataFragment = restored
        } else {
            // The arguments are set before the transaction commits, so the fragment has them when
            // it is created.
            dataFragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, dataFragment).commit()
        }
        // When the inflater has no toolbar, or the toolbar has no title view, titles are dropped.
        titleProvider.observable.observeOn(AndroidSchedulers.mainThread()).subscribe { title ->
            inflater.toolbarView?.findViewById<TextView>(R.id.toolbar_title)?.text = title
        }.addTo(onDestroyCompositeDisposable)
    }

    override fun onDestroy() {
        onDestroyCompositeDisposable.clear()
        super.onDestroy()
    }
}
