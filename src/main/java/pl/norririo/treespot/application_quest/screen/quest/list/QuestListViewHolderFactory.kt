/*
 * Builds row holders for the quest list. Each call inflates the fragment's row layout, wraps the
 * view in a QuestBinder and returns both inside a BaseQuestViewHolder.
 */
package pl.norririo.treespot.application_quest.screen.quest.list

import android.view.View
import android.view.ViewGroup

import pl.norririo.framework.treespot_quest_framework.binder.BaseQuestBinder
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.list.BaseQuestViewHolder

internal class QuestListViewHolderFactory(
    private val fragment: QuestListFragment
) : (ViewGroup?) -> BaseQuestViewHolder {
    override fun invoke(parent: ViewGroup?): BaseQuestViewHolder {
        // Passing false uses the parent only for layout params and leaves the view unattached.
        val view: View = fragment.layoutInflater
            .inflate(
                fragment.rowLayout,
                parent,
                false
            )
        val binder: BaseQuestBinder = QuestBinder(view)
        return BaseQuestViewHolder(
            view,
            binder
        )
    }
}
