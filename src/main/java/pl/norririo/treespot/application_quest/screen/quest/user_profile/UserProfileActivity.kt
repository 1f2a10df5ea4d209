/*
 * Shows the user profile screen for terrain games: it gives the base activity a profile fragment,
 * a title relay and an inflater with a sign-out toolbar, then makes that toolbar's button end the
 * session and close the screen.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile

import android.os.Bundle
import android.view.View
import org.koin.android.ext.android.getKoin
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_quest_user_account.QuestUserData
import pl.norririo.library.userAccountLibrary.UserAccount
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_core.TreespotType
import pl.norririo.treespot.application_quest.R

class UserProfileActivity : BaseTreespotActivity() {

    /**
     * Resolved from Koin on first access, which here is the first tap on the sign-out button.
     */
    private val userAccount: UserAccount<QuestUserData> by lazy { getKoin().get<UserAccount<QuestUserData>>() }

    override val treespotType = TreespotType.TERRAIN_GAMES
    override var dataFragment: AbstractPostFragment = UserProfileFragment()
    override val titleProvider: RxRelay<String> by lazy { RxRelay<String>() }
    /**
     * The toolbar layout chosen here is what must contain the sign_out view looked up in onCreate.
     */
    override val inflater: CoreInflater by lazy {
        (application as BaseTreespotApplication).getCoreInflaterProvider(this)
            .withToolbar(R.layout.toolbar_sign_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the toolbar view or the sign_out view is null, no click handler is attached and the
        // button does nothing.
        inflater.toolbarView?.findViewById<View>(R.id.sign_out)?.onClick {
            userAccount.signOut()
            finish()
        }
    }
}
