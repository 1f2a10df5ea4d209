/*
 * Sets up a guide-type list screen whose list is drawn by AboutRegionListFragment. The activity
 * itself only supplies the toolbar layout, the screen title and the ArticleListViewModel that the
 * base list activity works with.
 */
package pl.norririo.treespot.application_basic.screen.article.about_region.list

import androidx.lifecycle.ViewModelProviders
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.base.BaseTreespotListActivity
import pl.norririo.treespot.application_basic.screen.article.ArticleListViewModel
import pl.norririo.treespot.application_core.TreespotType

/**
 * Activity jest tak prosty, że cała logika znajduje się w fragmencie listy
 *
 */
class AboutRegionListActivity : BaseTreespotListActivity() {

    override val treespotType = TreespotType.GUIDE

    override var dataFragment: AbstractPostFragment = AboutRegionListFragment()

    override val inflater by lazy {
        // The application object must be a BaseTreespotApplication, or this cast throws. Because
        // the property is lazy, the cast happens on first access rather than at construction.
        val coreInflaterProvider = (application as BaseTreespotApplication).getCoreInflaterProvider(this)
        coreInflaterProvider.withToolbar(R.layout.toolbar_list_simple)
    }

    override val viewModel: ArticleListViewModel by lazy {
        // The fragment asks for the same ViewModel class from this activity's provider, so both
        // get one shared instance and share its state.
        ViewModelProviders.of(this).get(ArticleListViewModel::class.java)
    }

    override val titleProvider: RxRelay<String> by lazy {
        TitleProvider.withSimple(R.string.about_the_region)
    }
}
