/*
 * Shows the outdoor-games quest list with a sliding filter panel and a search toolbar, and creates
 * its filter and quest view models lazily. On create it asks QuestListFragment to load quests,
 * narrowed to started ones when the extras carry a non-empty version. The load runs at once or
 * after the fragment's view exists. It then feeds the search field's text into the view model's
 * name filter. Back presses close the panel first, then the search bar, and only then leave the
 * screen.
 */
package pl.norririo.treespot.application_quest.screen.quest.list

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.rxkotlin.subscribeBy
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.core.extensions.getVersion
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.framework.core_treespot_framework.view_model.BaseFilterViewModel
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.AbstractQuestViewModel
import pl.norririo.framework.treespot_quest_framework.filter.QuestFilterViewModel
import pl.norririo.library.view_utils_library.hideView
import pl.norririo.treespot.application_basic.base.BaseTreespotListActivity
import pl.norririo.treespot.application_core.TreespotType
import pl.norririo.treespot.application_quest.R
import pl.norririo.treespot.application_quest.screen.quest.QuestViewModel

class QuestListActivity : BaseTreespotListActivity() {

    override val treespotType: TreespotType = TreespotType.TERRAIN_GAMES

    override val layoutId: Int = R.layout.activity_quest_list

    override val titleProvider: RxRelay<String> = TitleProvider.withSimple(R.string.outdoor_games)

    override val filterFragment: Fragment by lazy { createFilterFragment() }

    /**
     * Lazy because ViewModelProviders.of(this) needs a fully attached activity, which does not
     * exist while fields are being initialized.
     */
    override val filterViewModel: BaseFilterViewModel by lazy {
        ViewModelProviders.of(this).get(QuestFilterViewModel::class.java)
    }

    /**
     * The sliding panel and toolbar views used by prepareFiltering and onBackPressed come from
     * this inflater, and either may be null.
     */
    override val inflater: CoreInflater by lazy {
        (application as BaseTreespotApplication).getCoreInflaterProvider(this)
                .withSlidingPanel(R.layout.sliding_panel, R.layout.sliding_panel_content)
                .withToolbar(R.layout.toolbar_list)
    }

    override val viewModel: AbstractQuestViewModel by lazy {
        ViewModelProviders.of(this).get(QuestViewModel::class.java)
    }

    override var dataFragment: AbstractPostFragment = QuestListFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-empty version in the extras limits the list to started quests
        val onlyStarted = intent.extras?.getVersion()?.isNotEmpty() ?: false
        val transmitter = dataFragment.onViewCreatedTransmitter
        // loadList is given a transform for its argument: in started mode it applies
        // filterByStartedQuests, otherwise it returns the argument unchanged.
        val loadQuests: QuestListFragment.() -> Unit = {
            loadList { if (onlyStarted) it.filterByStartedQuests() else it }
        }
        val fragment = transmitter.fragment
        if (fragment is QuestListFragment) {
            if (!transmitter.methodExecuted) {
                // The cast holds only because the is-check above proved the fragment is a
                // QuestListFragment.
                @Suppress("UNCHECKED_CAST")
                transmitter.fragmentRunnables.add(loadQuests as (Fragment) -> Unit)
            } else {
                fragment.loadQuests()
            }
        }
        // The search field is wired only when the toolbar view and its search_text field exist;
        // otherwise nothing is filtered by name.
        prepareFiltering()
    }

    private fun prepareFiltering() {
        inflater.toolbarView?.findViewById<EditText>(R.id.search_text)?.run {
            // RxBinding also emits the current text on subscribe, so the relay gets an initial
            // value before any typing.
            val disposable = RxTextView.textChanges(this).subscribeBy(
                    onError = { throw it },
                    onNext = { viewModel.nameFilterRelay.pushToRelay(it) }
            )
            // Disposed with onDestroyCompositeDisposable, so the subscription ends with the
            // activity and does not keep holding the view.
            onDestroyCompositeDisposable.add(disposable)
        }
    }

    override fun onBackPressed() {
        // Comparing with true treats a missing panel as not visible.
        if (inflater.slidingPanelView?.isVisible == true) {
            inflater.slidingPanelView?.collapse()
        } else if (inflater.toolbarView?.findViewById<View?>(R.id.search_layout)?.visibility == View.VISIBLE) {
            inflater.toolbarView?.findViewById<View?>(R.id.search_layout)?.hideView()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        const val startedQuests = "startedQuests"
    }

}
