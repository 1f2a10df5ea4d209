/*
 * Hosts the guide intro screen on the shared base activity, giving it an IntroFragment as content,
 * the guide string as title, the GUIDE type and an inflater.
 */
package pl.norririo.treespot.powiat_namyslowski.intro

import android.content.Intent
import android.os.Bundle
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.treespot.application_core.BaseActivity
import pl.norririo.treespot.application_core.TreespotType
import pl.norririo.treespot.powiat_namyslowski.R

internal class IntroActivity : BaseActivity() {
    override var dataFragment: AbstractPostFragment = IntroFragment()

    override val titleProvider: RxRelay<String> = TitleProvider.withSimple(R.string.guide)
    override val treespotType = TreespotType.GUIDE

    /**
     * Built lazily on first access because the inflater takes this activity as its context.
     */
    override val inflater: CoreInflater by lazy { CoreInflater(this) }

    override fun onBackPressed() {
        super.onBackPressed()
        // After the default back handling, finishAffinity also finishes the activities below this
        // one with the same affinity, so back leaves the stack instead of returning to an earlier
        // screen.
        finishAffinity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        println("TEST Creating")
    }

    override fun onNewIntent(intent: Intent?) {
        println("TEST NEW INTENT")
        super.onNewIntent(intent)

    }
}
