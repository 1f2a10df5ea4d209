package pl.norririo.framework.core.coreInflater

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout
import androidx.annotation.LayoutRes

/**
 * Builds a screen's view: an optional toolbar on top of the screen's layout, which can carry a
 * sliding panel (panel layout over its content layout) that slides up over it.
 */
class CoreInflater(val context: Context) {

    var hasToolbar = true

    @LayoutRes
    private var toolbarLayoutId: Int? = null
    private var slidingPanelLayoutIds: Pair<Int, Int>? = null

    var toolbarView: View? = null
        private set
    var slidingPanelView: CoreSlidingPanel? = null
        private set
    var mainView: View? = null
        private set

    fun withToolbar(@LayoutRes layoutId: Int): CoreInflater = apply { toolbarLayoutId = layoutId }

    fun withSlidingPanel(@LayoutRes panelLayoutId: Int, @LayoutRes contentLayoutId: Int): CoreInflater =
        apply { slidingPanelLayoutIds = panelLayoutId to contentLayoutId }

    fun inflate(@LayoutRes layoutId: Int): View {
        val layoutInflater = LayoutInflater.from(context)
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        toolbarView = toolbarLayoutId?.takeIf { hasToolbar }
            ?.let { layoutInflater.inflate(it, root, false) }
            ?.also { root.addView(it) }
        val main = layoutInflater.inflate(layoutId, root, false)
        mainView = main
        val body = slidingPanelLayoutIds?.let { (panelLayoutId, contentLayoutId) ->
            CoreSlidingPanel(context).apply {
                addView(main, MATCH_PARENT, MATCH_PARENT)
                addView(LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    addView(layoutInflater.inflate(panelLayoutId, this, false))
                    addView(layoutInflater.inflate(contentLayoutId, this, false))
                }, MATCH_PARENT, MATCH_PARENT)
                slidingPanelView = this
            }
        } ?: main
        root.addView(body, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
        return root
    }
}
