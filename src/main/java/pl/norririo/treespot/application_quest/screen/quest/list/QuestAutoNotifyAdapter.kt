package pl.norririo.treespot.application_quest.screen.quest.list

import pl.norririo.framework.core_treespot_framework.list.BaseViewHolderManager
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.library.lists.recyclerView.normal.AutoNotifyRecyclerAdapter

/**
 * Quests whose rows change only where they changed: a new distance from the user or play state
 * is bound as a payload of both.
 */
class QuestAutoNotifyAdapter(viewHolderManager: BaseViewHolderManager<Quest>) :
    AutoNotifyRecyclerAdapter<Quest>(viewHolderManager, false) {

    override val payloadCreator: (Quest, Quest) -> Any? = { oldItem, newItem ->
        if (oldItem.copy(distanceFromUser = newItem.distanceFromUser, numberDistanceFromUser = newItem.numberDistanceFromUser,
                state = newItem.state) == newItem) arrayListOf<Any>(newItem.distanceFromUser, newItem.state) else null
    }
}
