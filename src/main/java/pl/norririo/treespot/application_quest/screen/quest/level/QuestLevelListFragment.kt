/*
 * Shows quest levels in a list. loadList connects a recycler adapter to the list view, then loads
 * all levels on an IO thread and hands them to the adapter on the main thread.
 */
package pl.norririo.treespot.application_quest.screen.quest.level

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.core_treespot_framework.list.BaseViewHolderManager
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestLevelSqlBuilder
import pl.norririo.framework.treespot_quest_framework.entities.QuestLevel
import pl.norririo.framework.treespot_quest_framework.repository.QuestLevelRepository
import pl.norririo.library.lists.recyclerView.normal.MultiViewRecyclerAdapter
import pl.norririo.treespot.application_quest.R

/** The players' levels, lowest first, with their pictures. */
class QuestLevelListFragment : ArgumentProcessorFragment() {
    override val layoutId = R.layout.fragment_list

    /**
     * The fragment's view must exist, because requireView throws otherwise. Each call builds a new
     * adapter and starts another load.
     */
    fun loadList() {
        val adapter = MultiViewRecyclerAdapter(BaseViewHolderManager<QuestLevel> { parent ->
            QuestLevelViewHolder(layoutInflater.inflate(R.layout.row_quest_level, parent, false))
        })
        requireView().findViewById<RecyclerView>(R.id.list).also {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        // Kept in compositeDisposable, so disposing that also cancels a pending load. A failed
        // query only prints its stack trace and leaves the list as it was.
        compositeDisposable.add(Single.fromCallable { QuestLevelRepository().simpleGetAndConvertItems(QuestLevelSqlBuilder().withAll().buildSql()) }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ adapter.items = it }, { it.printStackTrace() }))
    }
}
