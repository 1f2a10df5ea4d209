/*
 * Shows a sign-in form and sends its login and password to a SignInViewModel that is shared with
 * the host activity. It then redraws the progress bar, the error text and the exit from each
 * SignInViewState the view model emits. Clicks and the state observer are set up in
 * onViewStateRestored, once the view exists. The create-account button opens SignUpActivity and
 * then calls finishActivity.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile.sign_in

import android.content.Intent
import android.os.Bundle
import kotlinx.android.synthetic.main.fragment_sign_in.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.library.mvvm.architecture.liveData.observeSkipNull
import pl.norririo.library.view_utils_library.hideView
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.library.view_utils_library.showView
import pl.norririo.treespot.application_quest.R
import pl.norririo.treespot.application_quest.screen.quest.user_profile.sign_up.SignUpActivity

class SignInFragment : ArgumentProcessorFragment() {

    override val layoutId = R.layout.fragment_sign_in

    private val viewModel: SignInViewModel by sharedViewModel()

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Binding to viewLifecycleOwner detaches the observer when the view is destroyed, so a
        // recreated view does not stack a second observer.
        viewModel.viewStateLiveData.observeSkipNull(viewLifecycleOwner, this::renderView)
        sign_in.onClick {
            viewModel.signIn(
                login.text.toString(),
                password.text.toString()
            )
        }
        create_account.onClick {
            context.startWithDefaultAnimation(Intent(context, SignUpActivity::class.java))
            finishActivity()
        }
    }


    private fun renderView(signInViewState: SignInViewState) {
        if (signInViewState.isLoading) progress.showView() else progress.hideView()
        if (signInViewState.showError) {
            errors.showView()
            // Server messages take priority: ["bad login", "locked"] becomes "bad
            // login\nlocked\n", with a trailing newline. Only when the list is empty does the
            // no-internet flag choose between the two generic strings.
            val text =
                if (signInViewState.errors.isNotEmpty())
                    signInViewState.errors.fold("") { acc, s -> acc + s + "\n" }
                else if (signInViewState.noInternetConnection) {
                    getString(R.string.no_internet_connection)
                } else getString(R.string.error_occurred)
            errors.text = text
        } else errors.hideView()
        // Success is read from the latest state, so a state already holding success will run this
        // again whenever it is delivered.
        if (signInViewState.isSignInSuccessful) {
            finishActivity()
        }
    }


}
