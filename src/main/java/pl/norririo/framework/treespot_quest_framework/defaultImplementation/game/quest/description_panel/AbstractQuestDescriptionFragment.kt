/*
 * Inflates whatever layout a subclass gives in layoutId, left unattached to the container as
 * onCreateView requires; the quest screen places it in its description container.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.description_panel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/** The panel under the game's map, with its layout. */
abstract class AbstractQuestDescriptionFragment : Fragment() {
    abstract val layoutId: Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)
}
