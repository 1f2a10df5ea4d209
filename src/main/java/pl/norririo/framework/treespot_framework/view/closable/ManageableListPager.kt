/*
 * A FrameLayout at the bottom of a map that hosts a list fragment and can be shown or hidden.
 * createDefault adds it to a group and subscribes it to the full screen stream, where every true
 * closes the panel. Each open or close is reported to onChange.
 */
package pl.norririo.framework.treespot_framework.view.closable

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * A closable panel at the bottom of a map holding a list fragment. It closes while the screen is
 * full (fullScreen emits true) and tells onChange whether it is open.
 */
class ManageableListPager private constructor(
    context: Context,
    private val onChange: (Boolean) -> Unit
) : FrameLayout(context) {
    private var fullScreenDisposable: Disposable? = null

    init {
        // A generated id lets a fragment transaction use this view as its container.
        id = View.generateViewId()
        visibility = View.GONE
    }

    fun internalOpen() {
        visibility = View.VISIBLE
        onChange(true)
    }

    fun internalClose() {
        visibility = View.GONE
        onChange(false)
    }

    fun setFragment(fragment: Fragment, fragmentManager: FragmentManager) {
        fragmentManager.beginTransaction().replace(id, fragment).commit()
    }

    override fun onDetachedFromWindow() {
        // Ends the full screen subscription, so the stream no longer closes a detached panel.
        fullScreenDisposable?.dispose()
        super.onDetachedFromWindow()
    }

    companion object {
        fun createDefault(
            context: Context?,
            group: ViewGroup,
            params: ViewGroup.LayoutParams?,
            fullScreen: Observable<Boolean>,
            onChange: (Boolean) -> Unit
        ) = ManageableListPager(context ?: group.context, onChange).also { pager ->
            group.addView(pager, params ?: LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM))
            // False values are dropped, so leaving full screen does not reopen the panel.
            pager.fullScreenDisposable = fullScreen.filter { it }.subscribe { pager.internalClose() }
        }
    }
}
