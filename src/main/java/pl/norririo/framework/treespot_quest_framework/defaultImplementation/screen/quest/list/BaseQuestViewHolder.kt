/*
 * Shows a Quest in a list row by passing it to a BaseQuestBinder. A full bind redraws the whole
 * row. A payload bind updates only the distance text and the quest state.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.list

import android.view.View
import pl.norririo.framework.treespot_quest_framework.binder.BaseQuestBinder
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.library.lists.recyclerView.normal.BaseViewHolder

open class BaseQuestViewHolder(
    itemView: View,
    private val questBinder: BaseQuestBinder = BaseQuestBinder(itemView)
) : BaseViewHolder<Quest>(itemView) {

    override fun bind(position: Int, entity: Quest) {
        questBinder.bind(entity)
    }

    override fun bindWithPayload(position: Int, t: Quest, payloads: List<Any>) {
        // The first payload holds the distance text and the quest state
        val changeList = payloads[0] as ArrayList<Any>
        val distance = changeList[0] as String
        // An empty distance string leaves the shown distance unchanged. If the second element is
        // not a QuestState, the safe cast gives null and the state is left as it is.
        if (distance.isNotEmpty()) {
            questBinder.rebindDistanceFromUser(distance)
        }
        (changeList[1] as? QuestPlay.QuestState)?.let { state ->
            questBinder.handleQuestState(state)
        }
    }
}
