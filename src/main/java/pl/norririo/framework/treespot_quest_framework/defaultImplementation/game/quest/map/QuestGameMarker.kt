package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.map

import library.admistad.pl.map_library.Clustering.ClusterItem
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame

/**
 * Feeds a quest game's position to map clustering; title and snippet both show the game name.
 */
data class QuestGameMarker(var questGame: QuestGame, var visited: Boolean) : ClusterItem {
    override fun getLatitude(): Double = questGame.latitude

    override fun getLongitude(): Double = questGame.longitude

    override fun getTitle(): String? = questGame.name

    override fun getSnippet(): String? = questGame.name
}
