/*
 * Builds media URLs for categories, quests, items, multimedia and adverts. Each one appends a path
 * to the base URL from the build configuration.
 */
package pl.norririo.framework.core_treespot_framework.imageManager

import pl.norririo.framework.core_treespot_framework.BuildConfig
import pl.norririo.framework.core_treespot_framework.types.CategoryType

object UrlProvider {
    /**
     * Read once on first access. Paths are appended with no slash added, so the base must end with
     * a slash.
     */
    val baseUrl: String by lazy {
        BuildConfig.FRONT_SITE
    }

    /**
     * Category 5 gives the base, then media/category/5/marker-, then the size's text, then .png.
     */
    fun getCategoryMarkerUrl(categoryId: Int, size: ImageSize = ImageSize.SMALL): String {
        return "${baseUrl}media/category/${categoryId}/marker-${size.text}.png"
    }

    fun getQuestTaskMediaUrl(id: Int): String {
        return "${baseUrl}quest/media/task/id/$id"
    }


    fun getQuestPictureUrl(id: Int, size: ImageSize = ImageSize.MEDIUM): String {
        return "${baseUrl}quest/media/thumb/id/$id/${size.text}.png"
    }

    fun getQuestGamePictureUrl(id: Int, size: ImageSize = ImageSize.MEDIUM): String {
        return "${baseUrl}quest/media/game/id/$id/${size.text}.png"
    }

    fun getQuestLevelPictureUrl(id: Int, size: ImageSize = ImageSize.MEDIUM): String {
        return "${baseUrl}quest/media/level/id/$id/${size.text}.png"
    }

    fun getQuestGameAudioUrl(id: Int): String {
        // Same path as getQuestTaskMediaUrl but with .mp3 appended to the id.
        return "${baseUrl}quest/media/task/id/$id.mp3"
    }

    fun getItemPictureUrl(id: Int, size: ImageSize = ImageSize.MEDIUM): String {
        return "${baseUrl}media/photo/$id/${size.text}.png"
    }

    fun getMultimediaUrl(id: Int): String {
        return "${baseUrl}media/get/$id"
    }


    fun getAdvertisePictureUrl(advertiseId: Int): String {
        return "${baseUrl}media/adv/$advertiseId"
    }

    fun getCategoryIconUrl(categoryId: Int, size: ImageSize = ImageSize.SMALL): String {
        return "${baseUrl}media/category/$categoryId/icon-${size.text}.png"
    }

    fun getNewsCategoryIconUrl(categoryId: Int): String {
        // Uses a type query parameter, CategoryType.ARTICLE in string form, instead of a size
        // suffix.
        return "${baseUrl}media/category/$categoryId?type=${CategoryType.ARTICLE}"
    }
}
