/*
 * Holds a store's contact and display data plus its opening hours, and builds logo URLs from the
 * shared base URL. Each open-time query wraps the current openTime list in a new OpenTime, so
 * results follow whatever list is assigned at call time.
 */
package pl.norririo.framework.mall_framework.entity

import java.util.Date

import pl.norririo.framework.core_treespot_framework.imageManager.ImageSize
import pl.norririo.framework.core_treespot_framework.imageManager.UrlProvider
import pl.norririo.library.baseEntity.Entity

data class Store(
    override val id: Int,
    var thumbId: Int = 0,
    var level: Int? = null,
    var code: String = "",
    var address: String = "",
    var phone: String = "",
    var email: String = "",
    var www: String = "",
    var name: String = "",
    var description: String = "",
    var logo: String = "",
    var hasPromotions: Boolean = false,
    var sundayOpened: Boolean = false,
    var photoId: Int = -1
) : Entity(id) {

    /**
     * Declared outside the constructor, so equals, hashCode, copy and toString ignore it.
     */
    var openTime: List<StoreOpenTime> = emptyList()

    companion object {

        var defaultOpenTime: List<StoreOpenTime>? = null

        // Example: store 7 at the default size gives baseUrl, then "media/logo/7/", MEDIUM's text
        // and ".png"; no slash is added after baseUrl.
        fun getLogoUrl(storeId: Int, size: ImageSize = ImageSize.MEDIUM): String = "${UrlProvider.baseUrl}media/logo/$storeId/${size.text}.png"

    }

    fun getLogoUrl(size: ImageSize = ImageSize.MEDIUM) = getLogoUrl(id, size)

    fun getOpenTimeState(date: Date): OpenTimeState = OpenTime(openTime).getOpenTimeState(date)

    fun getOpenTime(date: Date) = OpenTime(openTime).getOpenTime(date)
}
