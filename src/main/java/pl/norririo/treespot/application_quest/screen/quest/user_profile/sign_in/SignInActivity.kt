/*
 * Shows the sign-in screen as a terrain-games activity. The base activity displays SignInFragment
 * as its data fragment and takes the screen title from the login2 string resource.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile.sign_in

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_core.TreespotType

class SignInActivity : BaseTreespotActivity() {

    override val treespotType: TreespotType = TreespotType.TERRAIN_GAMES

    override var dataFragment: AbstractPostFragment = SignInFragment()

    override val titleProvider: RxRelay<String> =
        TitleProvider.withSimple(pl.norririo.treespot.application_quest.R.string.login2)
}
