/*
 * Shows the article detail screen as a guide-type activity that hosts an ArticleDetailFragment.
 * The activity and the fragment resolve the same activity-scoped ItemDetailViewModel, so the
 * toolbar title the activity exposes comes from the model that also loads the fragment's item.
 */
package pl.norririo.treespot.application_basic.screen.article.detail

import androidx.lifecycle.ViewModelProviders
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.treespot.application_basic.screen.place.viewModel.ItemDetailViewModel
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_core.TreespotType

class ArticleDetailActivity : BaseTreespotActivity() {
    override val treespotType: TreespotType = TreespotType.GUIDE
    private val viewModel: ItemDetailViewModel by lazy {
        ViewModelProviders.of(this)[ItemDetailViewModel::class.java]
    }

    override var dataFragment: AbstractPostFragment = ArticleDetailFragment()

    override val titleProvider: RxRelay<String> by lazy {
        viewModel.titleProvider
    }

    override val inflater: CoreInflater by lazy {
        // The shared inflater is reused with its toolbar turned off, because the fragment's layout
        // draws its own collapsing toolbar with back and share buttons.
        super.inflater.apply { hasToolbar = false }
    }
}
