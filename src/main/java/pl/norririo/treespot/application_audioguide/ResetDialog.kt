package pl.norririo.treespot.application_audioguide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import pl.norririo.library.view_utils_library.onClick

class ResetDialog : DialogFragment() {

    /**
     * When left null, pressing yes only closes the dialog.
     */
    var resetAudioguide: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // dialog is null when this fragment is embedded instead of shown as a dialog, so no title
        // feature is requested then. It must be asked before the view becomes the dialog's content.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_reset_audioguide, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        requireView().findViewById<TextView>(R.id.yes).onClick {
            // The dialog is dismissed before the callback runs, so it is already closed if the
            // callback throws.
            dismiss()
            resetAudioguide?.invoke()
        }

        requireView().findViewById<TextView>(R.id.no).onClick {
            dismiss()
        }
    }

}
