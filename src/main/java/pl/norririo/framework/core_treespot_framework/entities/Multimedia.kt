package pl.norririo.framework.core_treespot_framework.entities

import pl.norririo.framework.core_database.types.MultimediaType
import pl.norririo.library.baseEntity.Entity

/**
 * A file attached to an item. role tells what it is for ("normal", or "map-image" for a place's
 * drawing on the map); it is null when roles are not read.
 */
data class Multimedia(
    override val id: Int,
    var itemId: Int = 0,
    var type: MultimediaType = MultimediaType.IMAGE,
    var role: String? = null,
    var author: String? = null,
    var title: String? = null,
    var data: String? = null
) : Entity(id) {

    val isPhoto: Boolean
        get() = type == MultimediaType.IMAGE

    fun isNormalRole(): Boolean = role == null || role == NORMAL_ROLE

    companion object {
        const val NORMAL_ROLE = "normal"
    }
}
