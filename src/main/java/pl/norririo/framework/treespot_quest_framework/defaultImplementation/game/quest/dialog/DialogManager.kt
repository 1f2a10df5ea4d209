/*
 * Builds an AlertDialog from the DialogInfo set by init, adding only the parts whose resource id
 * is non-zero. The positive button's listener is set by the hosting fragment in its
 * onAttachFragment.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Shows a DialogInfo: its title, message and picture, the positive (left) button running
 * leftButtonListener, the negative one closing the dialog.
 */
class DialogManager : DialogFragment() {
    var info: DialogInfo? = null
        private set
    var leftButtonListener: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without info, as in a new instance made by the system on re-creation, since info is a
        // plain field, the default dialog is built and dismissed at once.
        val info = this.info ?: return super.onCreateDialog(savedInstanceState).also { dismiss() }
        return AlertDialog.Builder(requireContext()).apply {
            if (info.titleRes != 0) setTitle(info.titleRes)
            if (info.msgRes != 0) setMessage(info.msgRes)
            if (info.iconRes != 0) setIcon(info.iconRes)
            if (info.positiveRes != 0) setPositiveButton(info.positiveRes) { _, _ -> leftButtonListener?.invoke() }
            if (info.negativeRes != 0) setNegativeButton(info.negativeRes, null)
        }.create()
    }

    companion object {
        fun init(info: DialogInfo) = DialogManager().apply { this.info = info }
    }
}
