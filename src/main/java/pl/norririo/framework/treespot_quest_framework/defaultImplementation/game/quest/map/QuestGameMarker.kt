/*
 * Adapts a QuestGame to a ClusterItem for map clustering; position, title and snippet are read
 * from questGame on every access, and title and snippet both show the game name.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.map

import library.admistad.pl.map_library.Clustering.ClusterItem
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame

data class QuestGameMarker(var questGame: QuestGame, var visited: Boolean) : ClusterItem {
    override val latitude: Double get() = questGame.latitude

    override val longitude: Double get() = questGame.longitude

    override val title: String? get() = questGame.name

    override val snippet: String? get() = questGame.name
}
