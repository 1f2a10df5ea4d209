/*
 * Hosts a web view fragment in a guide-type screen, taking an optional screen title from the
 * launching intent's extras and feeding it to the activity's title relay.
 */
package pl.norririo.treespot.application_basic.screen.general

import android.os.Bundle

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.webViewScreen.WebViewBaseFragment
import pl.norririo.library.android_utils_library.title
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_core.TreespotType

open class WebViewActivity :BaseTreespotActivity(){
    override val treespotType: TreespotType = TreespotType.GUIDE
    override var dataFragment: AbstractPostFragment = WebViewBaseFragment()
    override val titleProvider: RxRelay<String> = RxRelay<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Missing extras or a missing or empty title pushes nothing, and this runs before
        // super.onCreate so the relay already holds the title during base creation.
        intent.extras?.title?.let {
            if (it.isNotEmpty()) {
                titleProvider.pushToRelay(it);
            }
        }
        super.onCreate(savedInstanceState)
    }
}
