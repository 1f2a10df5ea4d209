/*
 * Hooks the shared send-game profile screen into this app by giving the base fragment its binder
 * and the background service class.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile.send_game

import android.view.ViewGroup

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.send_game.AbstractSendGameProfileFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.send_game.BaseSendGameBinder

class SendGameFragment : AbstractSendGameProfileFragment() {

    /**
     * Lazy so the cast runs only once the fragment's view exists; before that view is null and the
     * cast would throw.
     */
    override val sendGameBinder: BaseSendGameBinder by lazy {
        BaseSendGameBinder(view as ViewGroup)
    }

    override val backgroundTaskServiceClass: Class<*> =
        BaseTreespotApplication.settings.backgroundTaskServiceClass
}
