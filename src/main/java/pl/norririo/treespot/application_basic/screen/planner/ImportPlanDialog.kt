/*
 * Shows a dialog for importing a plan, where the user types a code, opens a scanner or opens info.
 * Each choice goes back through a nullable callback property that the host assigns. Each callback
 * is invoked with ?., so an unset one is skipped without error. Every action closes the dialog
 * except an import with an empty code.
 */
package pl.norririo.treespot.application_basic.screen.planner

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_basic.R

class ImportPlanDialog : DialogFragment() {

    /**
     * Receives the typed code as a string and is called only when the field is not empty.
     */
    var sendPlanCode: ((String) -> Unit)? = null

    /**
     * Called with true, after the dialog has been dismissed.
     */
    var openScanner: ((Boolean) -> Unit)? = null

    var openInfo: ((Boolean) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_import_plan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.view!!.findViewById<TextView>(R.id.scan_qr_button).onClick {
            dismiss()
            openScanner?.invoke(true)
        }

        this.view!!.findViewById<TextView>(R.id.import_button).onClick {
            val planCode = this.view!!.findViewById<EditText>(R.id.planner_code_edit).text
            // An empty field keeps the dialog open and puts an error on the edit text instead of
            // calling sendPlanCode.
            if (planCode.isNotEmpty()) {
                // The code is delivered before dismiss, which is the reverse of the order used by
                // the scanner and info buttons.
                sendPlanCode?.invoke(planCode.toString())
                dismiss()
            } else {
                this.view!!.findViewById<EditText>(R.id.planner_code_edit).error = getString(R.string.msg_plan_code_empty)
            }
        }

        this.view!!.findViewById<TextView>(R.id.info_button).onClick {
            dismiss()
            openInfo?.invoke(true)
        }

        this.view!!.findViewById<ImageView>(R.id.close_button).onClick {
            dismiss()
        }
    }
}
