/*
 * Shows a plain alert with the subclass's message and an OK button that only dismisses it.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.navigation

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** Tells the user that the trip's navigation runs, until dismissed. */
abstract class BaseNavigationDialog : DialogFragment() {
    /**
     * A string resource id, read each time the dialog is built.
     */
    abstract val messageId: Int

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setMessage(messageId).setPositiveButton(android.R.string.ok, null).create()
}
