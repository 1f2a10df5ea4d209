/*
 * Hosts the sign-up form as the activity's data fragment, tagged with the terrain-games type and
 * given a fixed registration title from a string resource.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile.sign_up

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_core.TreespotType
import pl.norririo.treespot.application_quest.R

class SignUpActivity : BaseTreespotActivity() {
    override val treespotType: TreespotType = TreespotType.TERRAIN_GAMES
    /**
     * SignUpFragment takes its view model from this activity, so both see the same sign-up state.
     */
    override var dataFragment: AbstractPostFragment = SignUpFragment()
    override val titleProvider: RxRelay<String> =
        TitleProvider.withSimple(R.string.registration)

}
