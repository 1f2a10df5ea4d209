package pl.norririo.treespot.application_core

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication

abstract class BaseActivity : BottomBarActivity() {

    /**
     * Lazy, so the application is attached before its provider is asked.
     */
    override val inflater by lazy {
        (application as BaseTreespotApplication).getCoreInflaterProvider(this).withToolbar(R.layout.toolbar)
    }

}
