/*
 * Gives the base summary fragment a binder on its own root view and the background service class
 * from the application's settings.
 */
package pl.norririo.treespot.application_quest.screen.quest.summary

import android.view.ViewGroup

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.summary.AbstractSendGameSummaryFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.send_game.BaseSendGameBinder

/** Sends the finished quest from its summary through the background task service. */
class SendGameSummaryFragment : AbstractSendGameSummaryFragment() {
    /**
     * Lazy because view is null until created. Reading it earlier, or when the root is not a
     * ViewGroup, throws.
     */
    override val sendGameBinder: BaseSendGameBinder by lazy { BaseSendGameBinder(view as ViewGroup) }

    override val backgroundTaskServiceClass: Class<*> = BaseTreespotApplication.settings.backgroundTaskServiceClass
}
