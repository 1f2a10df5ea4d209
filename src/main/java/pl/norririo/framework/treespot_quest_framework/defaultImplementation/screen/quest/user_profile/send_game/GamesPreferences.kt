package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.send_game

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.library.android_shared_preferences_library.Preferences

/**
 * The ids of the finished quests that still wait to be sent to the ranking, as strings.
 */
class GamesPreferences : Preferences("games_to_send_preferences", BaseTreespotApplication.application) {

    fun loadGamesToSend(): Set<String> = preferences.getStringSet(GAMES_TO_SEND, null).orEmpty().toSet()

    fun addGameToSend(questId: String) = saveGamesToSend(loadGamesToSend() + questId)

    fun removeGameToSend(questId: String) = saveGamesToSend(loadGamesToSend() - questId)

    private fun saveGamesToSend(questIds: Set<String>) = preferences.edit().putStringSet(GAMES_TO_SEND, questIds).apply()

    companion object {
        private const val GAMES_TO_SEND = "games_to_send"
    }
}
