/*
 * Base fragment for the account-creation screen: it inflates fragment_create_account and leaves
 * subclasses to supply the user-profile view model and the background service class. Its
 * onViewCreated adds nothing to the parent's behaviour.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.create_account

import android.os.Bundle
import android.view.View
import android.widget.TextView

import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.ranking.AbstractUserProfileViewModel

abstract class AbstractCreateAccountFragment : ArgumentProcessorFragment() {

    override val layoutId: Int = R.layout.fragment_create_account

    abstract val viewModel: AbstractUserProfileViewModel

    abstract val backgroundTaskServiceClass: Class<*>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Empties and then hides the errors text view, so the layout keeps no space for it.
     */
    private fun clearErrors() {
        requireView().findViewById<TextView>(R.id.errors).text = ""
        requireView().findViewById<TextView>(R.id.errors).visibility = View.GONE
    }
}
