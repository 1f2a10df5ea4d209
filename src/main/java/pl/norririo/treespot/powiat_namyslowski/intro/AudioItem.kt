/*
 * Describes one audio entry in a list, with its name, optional coordinates, media source, playback
 * state and distance from the user.
 */
package pl.norririo.treespot.powiat_namyslowski.intro

import pl.norririo.library.baseEntity.IdentifiableEntity

data class AudioItem(
        val name: String = "",
        val latitude: Double?,
        val longitude: Double?,
        val uri: String? = "",
        val resourceId: Int = -1,
        val itemId: Int,
        val playState: PlayState = PlayState.INIT,
        val distanceFromUser: Double = 0.0
) : IdentifiableEntity {
    /**
     * Matches rows by itemId alone, so every other field may differ.
     */
    override fun equalsById(other: IdentifiableEntity): Boolean {
        if (this === other) return true
        if (other !is AudioItem) return false

        if (itemId != other.itemId) return false

        return true
    }
}
