package pl.norririo.framework.treespot_framework.entities

import pl.norririo.framework.core_treespot_framework.entities.Multimedia
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem

/**
 * A trip as its own screen shows it: length in km, duration in minutes, difficulty 1 (easy) to 3.
 */
data class Trip(
    override val id: Int,
    override var name: String = "",
    var description: String = "",
    var categoryType: CategoryType = CategoryType.TRIP,
    var length: Double = 0.0,
    var duration: Int = 0,
    var difficulty: Int = 0,
    override var photoId: Int = -1,
    override var latitude: Double = 0.0,
    override var longitude: Double = 0.0,
    var multimediaList: List<Multimedia> = emptyList(),
    override val customAttributes: HashMap<String, Any> = hashMapOf()
) : AbstractSimpleItem()
