/*
 * Builds a PlaceDrawing for every item that has multimedia with the "map-image" role. First one
 * query fetches the matching items. Then each item gets a second query that fills its multimedia
 * list with only its map-image entries. Last, the first of those entries is loaded as a small
 * picture, and the item is dropped if that load yields null. All of this runs on the IO
 * dispatcher.
 */
package pl.norririo.treespot.application_basic.screen.map.placeDrawings

import kotlinx.coroutines.withContext

import pl.norririo.coroutinedispatchers.DispatcherProvider
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.imageManager.ImageSize
import pl.norririo.framework.core_treespot_framework.imageManager.UrlProvider
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_database.sqlBuilder.MultimediaSqlBuilder
import pl.norririo.framework.treespot_framework.entities.Item
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.library.latlngalt.latLngAlt.BaseLatLngAlt
import pl.norririo.library.photo_utils_library.Photo
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

class PlaceDrawingRepository(private val itemRepository: ItemRepository<Item>) {

    /**
     * The database and image loading run on the IO dispatcher, while the caller suspends until the
     * list is ready.
     */
    suspend fun getAll(): List<PlaceDrawing> = withContext(DispatcherProvider.IO) {
        ItemSqlBuilder().withAllForItem()
            .filterByMultimediaRole { FilterOption.EQ(it, "map-image") }
            .buildSql()
            .let { itemRepository.simpleGetAndConvertItems(it) }
            .apply { forEach { fillWithMultimedias(it) } }
            .mapNotNull { it.toPlaceDrawing() }
    }

    /**
     * This replaces the item's multimedia list, so that the first() call in toPlaceDrawing can
     * only pick a map-image entry.
     */
    private fun fillWithMultimedias(item: Item) {
        MultimediaSqlBuilder().withData()
            .filterByItemId { FilterOption.EQ(it, item.id) }
            .filterByRole { FilterOption.EQ(it, "map-image") }
            .buildSql()
            .let { item.multimediaList = itemRepository.mainRepository.multimediaRepository.simpleGetAndConvertItems(it) }
    }

    /** Null when the map image can't be loaded, so that place alone is left without a drawing. */
    private suspend fun Item.toPlaceDrawing() = Photo.Url(UrlProvider.getItemPictureUrl(multimediaList.first().id, ImageSize.SMALL))
        .get(BaseTreespotApplication.application)
        ?.let { PlaceDrawing(BaseLatLngAlt(latitude, longitude), name, id, it) }
}
