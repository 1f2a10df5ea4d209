/*
 * Shows a quest page. It observes the view model before asking it to load the id from the
 * arguments, and hands each loaded pair to questBinder through onQuestLoaded, which subclasses can
 * extend.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.detail

import android.os.Bundle
import android.view.View

import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.navigationDrawer.ActionTag
import pl.norririo.framework.treespot_quest_framework.binder.BaseQuestBinder
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.AbstractQuestViewModel
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.framework.treespot_quest_framework.extensions.getQuestId
import pl.norririo.framework.treespot_quest_framework.extensions.putQuestId

/**
 * A quest's page: the quest its arguments name, with the player's play; asks the navigator to
 * update the quest's media (LOAD_QUEST_TASK) when it opens.
 */
abstract class AbstractQuestDetailFragment : ArgumentProcessorFragment() {
    abstract val questViewModel: AbstractQuestViewModel
    abstract val questBinder: BaseQuestBinder

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument gives id 0, which is still loaded and sent to the navigator.
        val questId = arguments?.getQuestId() ?: 0
        // Tied to viewLifecycleOwner, so delivery stops with the view, and a re-created view gets
        // the last pair at once.
        questViewModel.questLiveData.observe(viewLifecycleOwner) { onQuestLoaded(it) }
        questViewModel.loadQuest(questId)
        // Skipped when a saved state is passed, as after a configuration change, so the media
        // update is not requested again then.
        if (savedInstanceState == null)
            BaseTreespotApplication.projectNavigator.invoke(requireContext(), LOAD_QUEST_TASK, Bundle().putQuestId(questId))
    }

    open fun onQuestLoaded(questWithPlay: Pair<Quest, QuestPlay?>) {
        questBinder.bind(questWithPlay)
    }

    companion object {
        val LOAD_QUEST_TASK = ActionTag("LOAD_QUEST_TASK")
    }
}
