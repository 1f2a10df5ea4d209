package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.send_game

import android.view.View
import android.view.ViewGroup
import pl.norririo.framework.treespot_quest_framework.R

/**
 * Shows one state of the send views at a time: sending, no account to send with, an error with its
 * retry, or sent. A layout without one of the views skips it.
 */
open class BaseSendGameBinder(val root: ViewGroup) {

    protected open val progressView: View? = root.findViewById(R.id.progress)
    protected open val noAccountView: View? = root.findViewById(R.id.no_account)
    protected open val errorView: View? = root.findViewById(R.id.send_error)
    protected open val successView: View? = root.findViewById(R.id.success)

    fun showProgress() = show(progressView)

    fun showNoAccount() = show(noAccountView)

    fun showError() = show(errorView)

    fun showSuccess() = show(successView)

    private fun show(shown: View?) = listOf(progressView, noAccountView, errorView, successView).forEach {
        it?.visibility = if (it == shown) View.VISIBLE else View.GONE
    }
}
