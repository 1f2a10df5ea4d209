/*
 * Drives the quest description panel's hint button and sends clicks from the hint dialogs it opens
 * back to the host. setHelpListener either hides the button for NONE or shows it and binds it to
 * the dialog for the start position, the marker or the game start. The dialogs open as child
 * fragments, and onAttachFragment hooks each one's left button to dialogAction, so the host learns
 * which dialog type was confirmed.
 */
package pl.norririo.treespot.application_quest.game.quest_game

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import pl.norririo.framework.treespot_quest_framework.BaseQuestApplication
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.HelpType
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.description_panel.AbstractQuestDescriptionFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.dialog.DialogManager
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.dialog.DialogType
import pl.norririo.framework.treespot_quest_framework.settings.AbstractQuestSettings
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_quest.R

class DescriptionFragment : AbstractQuestDescriptionFragment() {

    override val layoutId: Int = R.layout.fragment_description_panel

    /**
     * Needs the fragment's view, since it uses requireView. For every type except NONE, the button
     * is made visible and a click opens a dialog built from the matching setting.
     */
    fun setHelpListener(helpType: HelpType) {
        when (helpType) {
            HelpType.NONE -> {
                requireView().findViewById<ImageView>(R.id.hint_button)?.visibility = View.GONE
            }
            HelpType.MOVE_TO_START -> {
                requireView().findViewById<ImageView>(R.id.hint_button)?.visibility = View.VISIBLE

                requireView().findViewById<ImageView>(R.id.hint_button)
                        ?.onClick {
                            questSettings?.let {
                                DialogManager
                                        .init(it.MOVE_TO_START)
                                        .show(childFragmentManager, hintDialog)
                            }
                        }
            }
            HelpType.SHOW_MARKER -> {
                requireView().findViewById<ImageView>(R.id.hint_button)?.visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.hint_button)
                        ?.onClick {
                            questSettings?.let {
                                DialogManager
                                        .init(it.MARKER_SHOW)
                                        .show(childFragmentManager, hintDialog)
                            }
                        }
            }
            HelpType.MOVE_TO_GAME -> {
                requireView().findViewById<ImageView>(R.id.hint_button)?.visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.hint_button)
                        ?.onClick {
                            questSettings?.let {
                                DialogManager
                                        .init(it.RUN_GAME)
                                        .show(childFragmentManager, hintDialog)
                            }
                        }
            }
        }
    }

    /**
     * Fragment tag shared by every hint dialog this panel shows.
     */
    private val hintDialog = "hintDialog"

    /**
     * Read only when a dialog's left button is pressed, not when the dialog attaches, so the host
     * may assign it at any point before the click.
     */
    var dialogAction: ((DialogType) -> Unit)? = null

    /**
     * Looked up from the application on every read. It is null while the fragment has no activity,
     * and then the click handlers show no dialog. The application must be a BaseQuestApplication,
     * or the cast throws.
     */
    private val questSettings: AbstractQuestSettings?
        get() {
            return if (activity != null) (requireContext().applicationContext as BaseQuestApplication).questSettings
            else null
        }

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        // Forward the dialog's left button click to dialogAction with the dialog's type
        if (childFragment is DialogManager) {
            // Nothing is wired when the dialog has no info or no dialog type. This hook runs
            // whenever a child attaches, so a dialog that the fragment manager restores gets its
            // listener again.
            childFragment.info?.dialogType?.let { dialogType ->
                childFragment.leftButtonListener = {
                    dialogAction?.invoke(dialogType)
                }
            }

        }
    }
}
