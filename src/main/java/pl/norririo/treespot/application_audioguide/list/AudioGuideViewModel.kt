/*
 * Turns the loading, content and error results for a trip's audio items into the state of the
 * audioguide list screen. For content, it splits items into not visited and visited. The nearest
 * not-visited item becomes the current entry under its own header. The remaining not-visited items
 * follow under a second header, and visited items come last under a third. Each item row gets its
 * address and category id from a separate repository query by item id, while header rows are
 * placeholder entries with zeroed numbers and empty strings.
 */
package pl.norririo.treespot.application_audioguide.list

import pl.norririo.framework.treespot_audioguide_framework.AudioGuideLogicViewModel
import pl.norririo.framework.treespot_audioguide_framework.AudioGuideViewState
import pl.norririo.framework.treespot_audioguide_framework.AudioItem
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.library.audio_manager_library.manager.AudioguideManager
import pl.norririo.library.mvvm.architecture.lce.Lce
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

/**
 * The base class receives an empty initial state, the trip id and the manager; this class supplies
 * only the mapping from a result to a new state.
 */
class AudioGuideViewModel(
    tripId: Int,
    audioGuideManager: AudioguideManager,
    private val repository: ItemRepository<SimpleItem>
) : AudioGuideLogicViewModel<AudioGuideViewState<AudioListView>>(
    AudioGuideViewState(), tripId, audioGuideManager
) {
    /**
     * Loading and Error only change the flags on the previous state, so the list shown before
     * stays in content until a new Content result replaces it.
     */
    override fun mapResultToViewState(
        lastState: AudioGuideViewState<AudioListView>,
        result: Lce<List<AudioItem>>
    ): AudioGuideViewState<AudioListView> =
        when (result) {
            is Lce.Loading -> lastState.copy(isLoading = true, showError = false)
            is Lce.Content -> {
                // The list is rebuilt from scratch on every Content result, in a fixed order:
                // current section, other section, then visited section.
                val data = mutableListOf<AudioListView>()
                // distanceFromUser is a Number, so it is compared as Double; for distances 120, 45
                // and 300 the order becomes 45, 120, 300, and sortedBy keeps ties in their
                // original order.
                val notVisited = result.content.filter { !it.isVisited }.sortedBy { it.distanceFromUser.toDouble() }
                // This is null when the content is empty or every item is visited, and then
                // neither the current header nor the current row is added.
                val currentItem = notVisited.firstOrNull()
                if (currentItem != null) {
                    // The lookup runs synchronously inside the mapping; if it yields null, the row
                    // gets an empty address and category id 0.
                    val simpleItem = repository.simpleGetAndConvertItem(
                        ItemSqlBuilder()
                            .withAddress()
                            .withCategoryId()
                            .filterById { FilterOption.EQ(it, currentItem.itemId) }
                            .buildSql()
                    )
                    // Header rows carry no item data; only viewType distinguishes them, and every
                    // header has id 0.
                    data.add(
                        AudioListView(
                            id = 0,
                            viewType = ViewType.CurrentHeader,
                            itemId = 0,
                            position = 0,
                            name = "",
                            isVisited = false,
                            isCurrent = false,
                            distanceFromUser = 0,
                            itemAddress = "",
                            categoryId = 0
                        )
                    )
                    // isCurrent comes from the item's isCurrentPlace flag, not from being chosen
                    // here, so the current row can still have isCurrent false.
                    data.add(
                        AudioListView(
                            id = currentItem.id,
                            viewType = ViewType.Current,
                            itemId = currentItem.itemId,
                            position = currentItem.position,
                            name = currentItem.name,
                            isVisited = currentItem.isVisited,
                            isCurrent = currentItem.isCurrentPlace,
                            itemAddress = simpleItem?.address.orEmpty(),
                            distanceFromUser = currentItem.distanceFromUser,
                            categoryId = simpleItem?.categoryId ?: 0
                        )
                    )
                }
                // The first element is dropped because it is already shown as the current item;
                // with three not-visited items, two land here, and with one, subList(1, 1) is
                // empty, so no other header appears.
                val otherItems = if (notVisited.isNotEmpty()) notVisited.subList(1, notVisited.size) else emptyList()
                if (otherItems.isNotEmpty()) {
                    data.add(
                        AudioListView(
                            id = 0,
                            viewType = ViewType.OtherHeader,
                            itemId = 0,
                            position = 0,
                            name = "",
                            isVisited = false,
                            isCurrent = false,
                            distanceFromUser = 0,
                            itemAddress = "",
                            categoryId = 0
                        )
                    )
                    // Each item costs one repository query, so the number of queries grows with
                    // the length of the list.
                    data.addAll(otherItems.map { item ->
                        val simpleItem = repository.simpleGetAndConvertItem(
                            ItemSqlBuilder()
                                .withAddress()
                                .withCategoryId()
                                .filterById { FilterOption.EQ(it, item.itemId) }
                                .buildSql()
                        )
                        AudioListView(
                            id = item.id,
                            viewType = ViewType.Other,
                            itemId = item.itemId,
                            position = item.position,
                            name = item.name,
                            isVisited = item.isVisited,
                            isCurrent = item.isCurrentPlace,
                            itemAddress = simpleItem?.address.orEmpty(),
                            distanceFromUser = item.distanceFromUser,
                            categoryId = simpleItem?.categoryId ?: 0
                        )
                    })
                }
                // Visited items keep the order they had in the result and are not sorted by
                // distance.
                val visited = result.content.filter { it.isVisited }
                if (visited.isNotEmpty()) {
                    data.add(
                        AudioListView(
                            id = 0,
                            viewType = ViewType.VisitedHeader,
                            itemId = 0,
                            position = 0,
                            name = "",
                            isVisited = false,
                            isCurrent = false,
                            distanceFromUser = 0,
                            itemAddress = "",
                            categoryId = 0
                        )
                    )
                    data.addAll(visited.map { item ->
                        val simpleItem = repository.simpleGetAndConvertItem(
                            ItemSqlBuilder()
                                .withAddress()
                                .withCategoryId()
                                .filterById { FilterOption.EQ(it, item.itemId) }
                                .buildSql()
                        )
                        AudioListView(
                            id = item.id,
                            viewType = ViewType.Visited,
                            itemId = item.itemId,
                            position = item.position,
                            name = item.name,
                            isVisited = item.isVisited,
                            isCurrent = item.isCurrentPlace,
                            itemAddress = simpleItem?.address.orEmpty(),
                            distanceFromUser = item.distanceFromUser,
                            categoryId = simpleItem?.categoryId ?: 0
                        )
                    })
                }
                // Both flags are cleared together with the content update, so a previous error or
                // loading indicator does not persist.
                lastState.copy(content = data, isLoading = false, showError = false)
            }

            is Lce.Error -> lastState.copy(showError = true, isLoading = false)
        }
}
