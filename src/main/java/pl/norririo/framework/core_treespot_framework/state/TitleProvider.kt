/*
 * Builds title relays; withSimple reads the string through the application once and pushes it
 * before returning the relay.
 */
package pl.norririo.framework.core_treespot_framework.state

import androidx.annotation.StringRes
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication

object TitleProvider {
    /** A title that is the given string. */
    fun withSimple(@StringRes titleId: Int): RxRelay<String> =
        RxRelay<String>().apply { pushToRelay(BaseTreespotApplication.getString(titleId)) }
}
