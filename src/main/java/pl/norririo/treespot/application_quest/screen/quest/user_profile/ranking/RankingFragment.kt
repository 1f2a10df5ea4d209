/*
 * Shows a ranking list with loading, error and empty states, plus a separate row for the current
 * user. The data comes from a view model that Koin shares with the hosting activity. Setup runs in
 * onViewStateRestored: it wires the adapter, observes the view state, sets the retry click and
 * then calls start. Each emitted state is first rendered into the status views and then its
 * ranking is handed to the adapter.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile.ranking

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.fragment_ranking.*
import kotlinx.android.synthetic.main.row_ranking.view.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.core_treespot_framework.list.BaseViewHolderManager
import pl.norririo.library.lists.recyclerView.system.DifferentialListAdapter
import pl.norririo.library.mvvm.architecture.liveData.observeSkipNull
import pl.norririo.library.view_utils_library.hideView
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.library.view_utils_library.showView
import pl.norririo.treespot.application_quest.R

class RankingFragment : ArgumentProcessorFragment() {

    override val layoutId = R.layout.fragment_ranking

    val viewModel: RankingViewModel by sharedViewModel()

    /**
     * Lazy, so layoutInflater is read only when the first row is built. The factory gets the
     * parent as it and inflates without attaching, leaving attachment to the RecyclerView.
     */
    private val viewHolderManager by lazy {
        BaseViewHolderManager {
            RankingViewHolder(
                layoutInflater.inflate(
                    R.layout.row_ranking,
                    it,
                    false
                )
            )
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // A new adapter is built each time the view state is restored, so it lives only as long as
        // the current view.
        val adapter = DifferentialListAdapter(viewHolderManager)
        ranking_list.layoutManager = LinearLayoutManager(context)
        ranking_list.adapter = adapter

        // Null states are skipped. The observer is bound to the view lifecycle, so it stops when
        // the view is destroyed.
        viewModel.viewStateLiveData.observeSkipNull(
            viewLifecycleOwner) { viewState ->
            renderView(viewState)
            // The ranking is copied into a mutable list. A null ranking, which Loading and Error
            // set, is passed on as null.
            adapter.submitList(viewState.ranking?.toMutableList())
        }

        try_again.onClick {
            viewModel.loadRanking()
        }

        // Start is called only after the observer and the retry listener are in place.
        viewModel.start()
    }

    private fun renderView(viewState: RankingViewState) {
        // Loading hides the info text and retry button, but an idle state hides only the progress.
        // The showError branch below decides the rest.
        if (viewState.isLoading) {
            progress.showView()
            info_text.hideView()
            try_again.hideView()
        } else {
            progress.hideView()
        }

        if (viewState.showError) {
            info_text.showView()
            try_again.showView()

            // Only an explicit true gives the no-connection text. A null error or a false flag
            // falls back to the generic message.
            val errorText =
                if (viewState.error?.noInternetConnection == true) {
                    getString(R.string.no_internet_connection)
                } else {
                    getString(R.string.error_occurred)
                }
            info_text.text = errorText

            // This re-registers the same reload action set in onViewStateRestored each time an
            // error is rendered.
            try_again.onClick {
                viewModel.loadRanking()
            }
        } else {
            try_again.hideView()
            info_text.hideView()
            // Only a non-null empty list shows the empty layout. A null ranking, as during
            // loading, hides it.
            if (viewState.ranking?.isEmpty() == true) {
                layout_empty_ranking.showView()
            } else {
                layout_empty_ranking.hideView()
            }
        }

        // The row is hidden only when userRanking is null. Loading and Error never clear it, so a
        // previous user row stays visible.
        viewState.userRanking?.apply {
            user_ranking.showView()

            user_ranking.position.text = "${no}."
            user_ranking.letter.text = login.firstOrNull().toString()
            user_ranking.user_name.text = getString(R.string.you)
            user_ranking.score.text = score.toString()
        } ?: run {
            user_ranking.hideView()
        }
    }

}
