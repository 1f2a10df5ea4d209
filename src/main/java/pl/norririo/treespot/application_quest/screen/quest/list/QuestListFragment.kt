/*
 * Shows the quests from a query the caller shapes, with their play states, filtered by the shared
 * search text. A reload subject triggers the database query on an IO thread, combineLatest pairs
 * each result with the newest name text, and the adapter fills the list from that stream. loadList
 * must run first to store the builder and subscribe. applyFilterOptions then swaps the stored
 * options and pushes to reload to query again.
 */
package pl.norririo.treespot.application_quest.screen.quest.list

import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers

import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.core_treespot_framework.list.BaseViewHolderManager
import pl.norririo.framework.core_treespot_framework.sortAndFilter.Filterable
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestSqlBuilder
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayConverter
import pl.norririo.framework.treespot_quest_framework.converter.QuestTaskConverter
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.framework.treespot_quest_framework.extensions.putQuestId
import pl.norririo.framework.treespot_quest_framework.repository.QuestGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestTaskRepository
import pl.norririo.library.android_utils_library.putTitle
import pl.norririo.library.lists.recyclerView.ScreenModelTag
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.treespot.application_quest.R
import pl.norririo.treespot.application_quest.screen.quest.QuestViewModel
import pl.norririo.treespot.application_quest.screen.quest.detail.QuestDetailActivity

/**
 * The quests the builder selects, each with the player's play state, narrowed to the names that
 * contain the list's search text; a tap opens the quest.
 */
class QuestListFragment : ArgumentProcessorFragment(), Filterable {
    override val layoutId = R.layout.fragment_list
    val rowLayout: Int = R.layout.row_quest

    /**
     * Identity until loadList sets it, which leaves just withAll.
     */
    private var builder: (QuestSqlBuilder) -> QuestSqlBuilder = { it }
    private val filterOptions = mutableListOf<FilterOption>()
    /**
     * Holds Unit from the start, so subscribing loads at once, and each later onNext queries
     * again.
     */
    private val reload = io.reactivex.subjects.BehaviorSubject.createDefault(Unit)

    fun loadList(builder: (QuestSqlBuilder) -> QuestSqlBuilder) {
        this.builder = builder
        val adapter = QuestAutoNotifyAdapter(BaseViewHolderManager(QuestListViewHolderFactory(this)))
        adapter.setOnViewClicked { _, _, quest ->
            context.startWithBundle(Bundle().putQuestId(quest.id).putTitle(quest.name), QuestDetailActivity::class.java)
        }
        val list = requireView().findViewById<RecyclerView>(R.id.list)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        // startWith("") gives combineLatest a name before any search text arrives, so the first
        // list still shows. The view model comes from the activity, so its filter is shared with
        // other fragments there.
        val names: Observable<CharSequence> = ViewModelProviders.of(requireActivity()).get(QuestViewModel::class.java).nameFilterRelay.observable.startWith("")
        // A reload and a name change both emit again. An empty name keeps every quest, and "ab"
        // matches "Abbey" ignoring case. LATEST drops older lists if the adapter falls behind.
        compositeDisposable.add(adapter.populateList(Observables.combineLatest(reload.observeOn(Schedulers.io()).map { loadQuests() }, names)
            .map { (quests, name) -> quests.filter { it.name.contains(name, ignoreCase = true) }.toMutableList() to ScreenModelTag.EMPTY_TAG }
            .toFlowable(BackpressureStrategy.LATEST), list))
    }

    override fun applyFilterOptions(filterOptions: Collection<FilterOption>) {
        this.filterOptions.clear()
        this.filterOptions.addAll(filterOptions)
        // The new options take effect only through this push, which runs loadQuests again on the
        // IO thread.
        reload.onNext(Unit)
    }

    private fun loadQuests(): List<Quest> {
        val plays = QuestPlayRepository(QuestDatabaseManager, QuestPlayConverter())
        // Each option becomes an id filter through filterById, applied after the caller's builder.
        val sql = builder(QuestSqlBuilder().withAll()).apply { filterOptions.forEach { option -> filterById { option } } }
        // Each quest then gets the state of its saved play, one lookup per quest. A quest with no
        // play counts as NOT_STARTED.
        return QuestRepository(QuestGameRepository(QuestTaskRepository(QuestTaskConverter()))).simpleGetAndConvertItems(sql.buildSql())
            .onEach { it.state = plays.findQuestPlayByQuestId(it.id)?.state ?: QuestPlay.QuestState.NOT_STARTED }
    }
}
