package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.summary

import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.send_game.AbstractSendGameFragment

/** The summary's sending of the quest its arguments name; once sent, it shows that. */
abstract class AbstractSendGameSummaryFragment : AbstractSendGameFragment() {
    override fun onGameSend() = sendGameBinder.showSuccess()
}
