/*
 * Switches the database section between three views: loading with a checking or updating label, an
 * error with a refresh action, or the info line with an optional update button. The show methods
 * hide the info and update views themselves. Each hide method clears only its own views, and
 * showDbInfo hides neither loading nor error, so the caller pairs each show with the matching hide
 * when changing state.
 */
package pl.norririo.treespot.application_settings.binder

import android.view.View
import android.widget.TextView
import pl.norririo.framework.core_treespot_framework.settings.viewModel.database.LoadingType
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_settings.R

/** Shows the guide database's state in the settings' database section. */
class DatabaseViewBinder(view: View) {
    private val info = view.findViewById<TextView>(R.id.database_info)
    private val update = view.findViewById<View>(R.id.database_update)
    private val loading = view.findViewById<View>(R.id.database_loading)
    private val loadingText = view.findViewById<TextView>(R.id.database_loading_text)
    private val error = view.findViewById<TextView>(R.id.database_error)
    private val refresh = view.findViewById<View>(R.id.database_refresh)

    fun showLoading(loadingType: LoadingType) {
        info.visibility = View.GONE
        update.visibility = View.GONE
        loading.visibility = View.VISIBLE
        // Any type other than UPDATING gets the checking label.
        loadingText.setText(if (loadingType == LoadingType.UPDATING) R.string.database_updating else R.string.database_checking)
    }

    fun hideLoading() {
        loading.visibility = View.GONE
    }

    fun showError(databaseInfoMessage: String?, actionRefreshClicked: () -> Unit) {
        info.visibility = View.GONE
        update.visibility = View.GONE
        error.visibility = View.VISIBLE
        refresh.visibility = View.VISIBLE
        // A null message becomes an empty string, so getString always gets a non-null format
        // argument.
        error.text = error.context.getString(R.string.database_error, databaseInfoMessage ?: "")
        refresh.onClick { actionRefreshClicked() }
    }

    fun hideError() {
        error.visibility = View.GONE
        refresh.visibility = View.GONE
    }

    /** An update is offered only when the server has a newer database. */
    fun showDbInfo(isDatabaseActual: Boolean, onUpdate: () -> Unit) {
        info.visibility = View.VISIBLE
        info.setText(if (isDatabaseActual) R.string.database_actual else R.string.database_outdated)
        update.visibility = if (isDatabaseActual) View.GONE else View.VISIBLE
        // The listener is attached whether or not the button is shown.
        update.onClick { onUpdate() }
    }
}
