/*
 * Shows the end-of-game dialog with a close button and a summary button. Each click runs the
 * matching host callback and then dismisses the dialog. The summary callback receives the quest id
 * taken from the fragment arguments.
 */
package pl.norririo.treespot.application_quest.game.quest_game

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import pl.norririo.framework.treespot_quest_framework.extensions.questId
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_quest.R

class QuestEndGameDialog : DialogFragment() {


    var onSummaryClick: ((Int) -> Unit)? = null
    var onCloseClick: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.dialog_end_game, container, false)

    }

    /**
     * Listeners are bound here, once the view exists. If the arguments bundle or the id is
     * missing, the id falls back to 0. Both callbacks are optional, so with none set the buttons
     * only dismiss the dialog.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        val questId = arguments?.questId ?: 0
        requireView().findViewById<ImageView>(R.id.close_button)
                .onClick {
                    onCloseClick?.invoke()
                    dismiss()
                }
        requireView().findViewById<MaterialButton>(R.id.summary_button)
                .onClick {
                    onSummaryClick?.invoke(questId)
                    dismiss()
                }

    }
}
