package pl.norririo.framework.treespot_framework.entities

import java.util.Date

import pl.norririo.framework.core_treespot_framework.entities.Multimedia
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.library.latlngalt.latLngAlt.LatLngAlt

/**
 * An item as its own screen shows it. position is null when the item has no coordinates.
 */
data class Item(
    override val id: Int,
    override var name: String = "",
    var description: String = "",
    var address: String = "",
    var city: String = "",
    var phone: String = "",
    var email: String = "",
    var www: String = "",
    var categoryId: Int = 0,
    var categoryType: CategoryType = CategoryType.ERROR,
    var dateAdd: Date? = null,
    override var photoId: Int = -1,
    override var latitude: Double = 0.0,
    override var longitude: Double = 0.0,
    var position: LatLngAlt? = null,
    var multimediaList: List<Multimedia> = emptyList(),
    override val customAttributes: HashMap<String, Any> = hashMapOf()
) : AbstractSimpleItem()
