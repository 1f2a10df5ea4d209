/*
 * Gives the article list a view model whose ItemRepository is built with an ArticleItemConverter;
 * with no body of its own, it inherits all of its list behaviour.
 */
package pl.norririo.treespot.application_basic.screen.article

import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemListViewModel
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.repository.ItemRepository

class ArticleListViewModel : AbstractItemListViewModel<SimpleItem>(ItemRepository(ArticleItemConverter()))
