/*
 * Provides the panorama list's data stream. Items come from the item repository. For each loaded
 * batch, one blocking multimedia query per item finds that item's panorama and stores the
 * multimedia's id in the item's custom attributes. The stream replays its latest value to late
 * subscribers, and its connection is kept in the view model's disposables.
 */
package pl.norririo.treespot.application_basic.screen.panorama.list

import io.reactivex.Observable

import pl.norririo.framework.core_database.types.MultimediaType
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.treespot_database.sqlBuilder.MultimediaSqlBuilder
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemListViewModel
import pl.norririo.framework.treespot_framework.converters.SimpleItemConverter
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.framework.treespot_framework.repository.multimediaRepository.MultimediaRepository
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

class PanoramaListViewModel : AbstractItemListViewModel<SimpleItem>(
    ItemRepository(SimpleItemConverter())
) {


    val multimediaRepository = MultimediaRepository()

    /** A new builder each time, so each item's query filters by that item's id alone. */
    val multimediaSqlBuilder get() = MultimediaSqlBuilder()
        .withItemId()
        .withType()
        .filterByType {
            FilterOption.EQ(it, MultimediaType.PANORAMA)
        }

    override val listEmitter: Observable<out ListScreenModel<SimpleItem>> by lazy {
        itemRepository
            .listCreator
            .map {
                when (it) {
                    is ListScreenModel.Loaded -> {
                        // Store the id of each loaded item's panorama in its custom attributes
                        for (item in it.data) {
                            // For an item with id 7, this builds a query for panorama multimedia
                            // whose item id equals 7.
                            val sql = multimediaSqlBuilder
                                .filterByItemId {
                                    FilterOption.EQ(it, item.id)
                                }
                                .buildSql()
                            // blockingGet waits on the mapping thread once per item, so a batch of
                            // n items runs n queries one after another. Inside apply, id refers to
                            // the multimedia's id, not the item's.
                            multimediaRepository.getAndConvertItem(sql).blockingGet().apply {
                                item.customAttributes.putMultimediaId(id)
                            }
                        }
                    }
                    else -> {}
                }
                // The same model is passed on, with loaded items changed in place; other states
                // pass through unchanged.
                it
            }
            .replay(1)
            .autoConnect(1) {
                compositeDisposable.add(it)
            }
    }


}
