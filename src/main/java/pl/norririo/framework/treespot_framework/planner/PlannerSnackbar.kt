package pl.norririo.framework.treespot_framework.planner

import android.app.Activity
import android.content.Context
import com.google.android.material.snackbar.Snackbar
import pl.norririo.framework.treespot_framework.R

/** Tells that an item went into the planner or out of it, on the screen of [context]. */
class PlannerSnackbar(private val context: Context?) {

    fun showRemoved(background: Int, color: Int) {
        make(R.string.planner_snackbar_removed, background, color)?.show()
    }

    /** [action] opens the planner. */
    fun showAdded(background: Int, color: Int, action: () -> Unit) {
        make(R.string.planner_snackbar_added, background, color)
            ?.setAction(R.string.planner_snackbar_open) { action() }
            ?.setActionTextColor(color)
            ?.show()
    }

    private fun make(text: Int, background: Int, color: Int): Snackbar? {
        val root = (context as? Activity)?.findViewById<android.view.View>(android.R.id.content) ?: return null
        return Snackbar.make(root, text, Snackbar.LENGTH_LONG).apply {
            view.setBackgroundColor(background)
            setTextColor(color)
        }
    }
}
