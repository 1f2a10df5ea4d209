/*
 * One row model serves both the section header placeholders and the item rows; viewType tells them
 * apart, and distance is exposed through DistanceEntity.
 */
package pl.norririo.treespot.application_audioguide.list

import pl.norririo.framework.treespot_audioguide_framework.DistanceEntity
import pl.norririo.library.baseEntity.Entity

class AudioListView(
    override val id: Int,
    val viewType: ViewType,
    val itemId: Int,
    val position: Int,
    val name: String,
    val isVisited: Boolean,
    val isCurrent: Boolean,
    val categoryId: Int,
    val itemAddress: String,
    override val distanceFromUser: Number
) : Entity(id), DistanceEntity
