/*
 * Shows a confirmation dialog for resetting a quest, inflated from dialog_reset_quest. Button
 * handlers are set once the view state is restored. Cancel and close only dismiss the dialog.
 * Reset first passes the quest id from the fragment arguments to the caller's callback and then
 * dismisses.
 */
package pl.norririo.treespot.application_quest.screen.quest.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.google.android.material.button.MaterialButton

import pl.norririo.framework.treespot_quest_framework.extensions.getQuestId
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_quest.R

class ResetQuestDialog : DialogFragment(){

    /**
     * The caller sets this before showing the dialog; if it stays null, the reset button only
     * dismisses.
     */
    var onResetClick: ((Int) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_reset_quest, container, false)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Uses 0 when the dialog has no arguments.
        val questId = arguments?.getQuestId() ?: 0


        requireView().findViewById<MaterialButton>(R.id.cancel_button).onClick {
            dismiss()
        }
        requireView().findViewById<ImageView>(R.id.close_button).onClick {
            dismiss()
        }
        // The callback runs before dismiss, so it sees the dialog still attached.
        requireView().findViewById<TextView>(R.id.reset_button).onClick {
            onResetClick?.invoke(questId)
            dismiss()
        }
    }
}
