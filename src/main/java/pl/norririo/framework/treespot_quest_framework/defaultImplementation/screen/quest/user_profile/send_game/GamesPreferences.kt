/*
 * Keeps the ids as one string set under a single key, and each add or remove rewrites the whole
 * set.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.send_game

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.library.android_shared_preferences_library.Preferences

/**
 * The ids of the finished quests waiting to be sent to the ranking.
 */
class GamesPreferences : Preferences("games_to_send", BaseTreespotApplication.application) {

    /**
     * Returns a copy of the stored set. Nothing stored gives an empty set.
     */
    fun loadGamesToSend(): Set<String> = preferences.getStringSet(KEY, emptySet())?.toSet() ?: emptySet()

    /**
     * Adding an id that is already stored leaves the set unchanged.
     */
    fun addGameToSend(id: String) = save(loadGamesToSend() + id)

    fun removeGameToSend(id: String) = save(loadGamesToSend() - id)

    /**
     * apply writes the change in the background.
     */
    private fun save(ids: Set<String>) = preferences.edit().putStringSet(KEY, ids).apply()

    private companion object {
        const val KEY = "games_to_send"
    }
}
