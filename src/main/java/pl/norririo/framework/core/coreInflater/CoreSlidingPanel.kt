package pl.norririo.framework.core.coreInflater

import android.content.Context
import com.sothree.slidinguppanel.SlidingUpPanelLayout

/**
 * A sliding panel that is out of sight until it is expanded.
 */
class CoreSlidingPanel(context: Context) : SlidingUpPanelLayout(context) {

    init {
        panelHeight = 0
        shadowHeight = 0
    }

    val isVisible: Boolean
        get() = panelState == PanelState.EXPANDED || panelState == PanelState.ANCHORED

    fun expand() {
        panelState = PanelState.EXPANDED
    }

    fun collapse() {
        panelState = PanelState.COLLAPSED
    }

    fun hide() {
        panelState = PanelState.HIDDEN
    }
}
