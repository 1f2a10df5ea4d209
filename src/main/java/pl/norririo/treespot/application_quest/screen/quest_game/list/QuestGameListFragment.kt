/*
 * Lists the games of one quest. It sets up a recycler adapter whose rows show each game's name and
 * open the game's detail screen on tap. It then loads the games for the quest id from the
 * arguments on an IO thread and hands them to the adapter on the main thread.
 */
package pl.norririo.treespot.application_quest.screen.quest_game.list

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.core_treespot_framework.list.BaseViewHolderManager
import pl.norririo.framework.treespot_quest_framework.converter.QuestTaskConverter
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.framework.treespot_quest_framework.extensions.getQuestId
import pl.norririo.framework.treespot_quest_framework.extensions.putGame
import pl.norririo.framework.treespot_quest_framework.repository.QuestGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestTaskRepository
import pl.norririo.library.lists.recyclerView.normal.BaseViewHolder
import pl.norririo.library.lists.recyclerView.normal.MultiViewRecyclerAdapter
import pl.norririo.treespot.application_quest.R
import pl.norririo.treespot.application_quest.screen.quest_game.detail.QuestGameDetailActivity

/** The games of the quest its arguments name; a tap opens the game. */
class QuestGameListFragment : ArgumentProcessorFragment() {
    override val layoutId = R.layout.fragment_list

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The row holder is an anonymous subclass that binds only the name, so the row layout must
        // keep its quest_game_name view.
        val adapter = MultiViewRecyclerAdapter(BaseViewHolderManager<QuestGame> { parent ->
            object : BaseViewHolder<QuestGame>(layoutInflater.inflate(R.layout.row_quest_game, parent, false)) {
                override fun bind(position: Int, entity: QuestGame) {
                    itemView.findViewById<TextView>(R.id.quest_game_name).text = entity.name
                }
            }
        })
        // The tapped game goes to the detail activity in a new bundle through putGame.
        adapter.setOnViewClicked { _, _, game ->
            context.startWithDefaultAnimation(Intent(context, QuestGameDetailActivity::class.java).putExtras(android.os.Bundle().putGame(game)))
        }
        view.findViewById<RecyclerView>(R.id.list).also {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        // If the arguments or the quest id are missing, the id falls back to 0, and the query
        // still runs with that id.
        val questId = arguments?.getQuestId() ?: 0
        // Kept in compositeDisposable, so disposing it stops a pending load. A failed query only
        // prints its stack trace and leaves the list empty.
        compositeDisposable.add(Single.fromCallable { QuestGameRepository(QuestTaskRepository(QuestTaskConverter())).findGamesByQuestId(questId) }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ adapter.items = it }, { it.printStackTrace() }))
    }
}
