package pl.norririo.treespot

import android.view.View
import android.view.ViewGroup
import android.widget.ViewSwitcher
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowViewAnimator

/**
 * The host's ViewSwitcher as a device runs it (robolectric.properties names it for every test). Robolectric's
 * ViewAnimator shadow keeps the shown child in a field of its own, so the platform's getNextView, which reads
 * ViewAnimator's field, always gives the second child: every other TextSwitcher.setText then writes into the
 * child on screen and shows the empty one. This gives the child that is not shown.
 */
@Implements(ViewSwitcher::class)
class HostViewSwitcher : ShadowViewAnimator() {
    @Implementation
    protected fun getNextView(): View = (realView as ViewGroup).getChildAt(if (displayedChild == 0) 1 else 0)
}
