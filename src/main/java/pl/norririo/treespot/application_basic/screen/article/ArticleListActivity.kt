/*
 * Sets up the article list as a GUIDE-type list activity, with ArticleListFragment as its content,
 * a simple list toolbar from the core inflater provider, and a title from the news string.
 */
package pl.norririo.treespot.application_basic.screen.article

import androidx.lifecycle.ViewModelProviders
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.base.BaseTreespotListActivity
import pl.norririo.treespot.application_core.TreespotType

class ArticleListActivity : BaseTreespotListActivity() {
    override val treespotType: TreespotType = TreespotType.GUIDE
    override val inflater: CoreInflater by lazy {
        (application as BaseTreespotApplication)
                .getCoreInflaterProvider(this)
                .withToolbar(R.layout.toolbar_list_simple)
    }
    override var dataFragment: AbstractPostFragment = ArticleListFragment()
    /**
     * ViewModelProviders.of(this) returns the same ArticleListViewModel for this activity across
     * configuration changes, and lazy delays the lookup until first access.
     */
    override val viewModel: ArticleListViewModel by lazy {
        ViewModelProviders.of(this).get(ArticleListViewModel::class.java)
    }
    override val titleProvider: RxRelay<String> by lazy { TitleProvider.withSimple(R.string.news) }
}
