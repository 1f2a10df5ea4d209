/*
 * Adapts the shared quest map screen to this app's layout: it moves the location, hint and layer
 * buttons up or down together, and shows or hides the hint button according to the current help
 * type. Only the move-to-start case gives the hint button a click action, which opens the
 * start-position hint dialog built from the quest settings.
 */
package pl.norririo.treespot.application_quest.game.map

import android.view.View
import android.widget.ImageButton
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.HelpType
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.dialog.DialogManager
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.map.BaseQuestMapFragment
import pl.norririo.library.view_utils_library.dip
import pl.norririo.library.view_utils_library.hideView
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.library.view_utils_library.showView
import pl.norririo.treespot.application_quest.R

class QuestMapFragment : BaseQuestMapFragment() {


    /**
     * The offset goes through dip before use, so callers pass density-independent units and all
     * three buttons get the same pixel shift. If the fragment has no view, nothing happens,
     * because each lookup goes through view?.
     */
    override fun translateMapButtons(translate: Int) {
        view?.findViewById<View>(R.id.location_button)
                ?.translationY = dip(translate).toFloat()

        view?.findViewById<View>(R.id.map_hint_button)
                ?.translationY = dip(translate).toFloat()

        view?.findViewById<View>(R.id.map_layer_button)
                ?.translationY = dip(translate).toFloat()
    }

    /**
     * Unlike translateMapButtons, this uses requireView, so it must only be called while the
     * fragment's view exists. NONE, SHOW_MARKER and MOVE_TO_GAME all hide the map hint button.
     */
    override fun setHelpListener(helpType: HelpType) {
        when (helpType) {
            HelpType.NONE -> {
                requireView().findViewById<ImageButton>(R.id.map_hint_button)
                        ?.hideView()
            }
            HelpType.MOVE_TO_START -> {
                requireView().findViewById<ImageButton>(R.id.map_hint_button)
                        ?.showView()

                requireView().findViewById<ImageButton>(R.id.map_hint_button)
                        ?.onClick {
                            questSettings?.let {
                                DialogManager
                                        .init(it.MOVE_TO_START)
                                        .show(childFragmentManager, hintDialog)
                            }
                        }
            }
            HelpType.SHOW_MARKER -> {
                requireView().findViewById<ImageButton>(R.id.map_hint_button)
                        ?.hideView()
            }
            HelpType.MOVE_TO_GAME -> {
                requireView().findViewById<ImageButton>(R.id.map_hint_button)
                        ?.hideView()
            }
        }
    }

}
