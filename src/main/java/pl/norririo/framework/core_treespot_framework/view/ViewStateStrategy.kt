package pl.norririo.framework.core_treespot_framework.view

import pl.norririo.library.state.ResponseState

/** How an activity shows the state its screen reports. */
interface ViewStateStrategy {
    fun showState(state: ResponseState)
}
