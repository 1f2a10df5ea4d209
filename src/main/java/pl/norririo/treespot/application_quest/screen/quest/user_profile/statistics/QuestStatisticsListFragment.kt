/*
 * Each time the view state is restored, loads all quests and the finished plays on the IO
 * dispatcher. It turns each play into a line naming its quest and score, and shows the lines in a
 * simple list.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile.statistics

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestPlaySqlBuilder
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestSqlBuilder
import pl.norririo.framework.treespot_quest_framework.converter.QuestTaskConverter
import pl.norririo.framework.treespot_quest_framework.repository.QuestGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestTaskRepository
import pl.norririo.treespot.application_quest.R

/**
 * The player's finished quests, each with the points of its play.
 */
class QuestStatisticsListFragment : ArgumentProcessorFragment() {

    override val layoutId: Int = R.layout.fragment_quest_statistics_list

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // The view is touched only after withContext returns, back in the launching coroutine's
        // context rather than on IO.
        launch {
            val rows = withContext(Dispatchers.IO) {
                val quests = QuestRepository(QuestGameRepository(QuestTaskRepository(QuestTaskConverter())))
                    .simpleGetAndConvertItems(QuestSqlBuilder().withAll().buildSql())
                // Each play's quest is found by id. If no quest matches, a null name is passed to
                // the format string.
                QuestPlayRepository(QuestDatabaseManager)
                    .simpleGetAndConvertItems(QuestPlaySqlBuilder().withAll().filterByFinished().buildSql())
                    .map { play -> getString(R.string.accounts_quest_points, quests.find { it.id == play.questId }?.name, play.score) }
            }
            // requireView throws if the view is gone by the time the query finishes.
            requireView().findViewById<ListView>(R.id.statistics_list).adapter =
                ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, rows)
        }
    }
}
