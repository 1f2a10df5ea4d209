/*
 * Shows the sign-up form and passes its input to a view model shared with the hosting activity.
 * After the view state is restored, it subscribes to the view model's state and wires the sign-up
 * button, which reads the four text fields and calls signUp. Each emitted state shows or hides the
 * progress bar and the error text, and a successful sign-up finishes the activity.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile.sign_up

import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.library.mvvm.architecture.liveData.observeSkipNull
import pl.norririo.library.view_utils_library.hideView
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.library.view_utils_library.showView
import pl.norririo.treespot.application_quest.R

class SignUpFragment : ArgumentProcessorFragment() {

    override val layoutId: Int = R.layout.fragment_sign_up
    // View model shared with the hosting activity
    private val viewModel by lazy { getSharedViewModel<SignUpViewModel>() }

    /**
     * Setup runs here, after the view exists, so requireView() in the listener and the renderer
     * can find the widgets.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        viewModel.viewStateLiveData.observeSkipNull(viewLifecycleOwner) {
            renderView(it)
        }
        // Field values are read at click time, so the view model gets the current text; no
        // validation happens here.
        requireView().findViewById<MaterialButton>(R.id.sign_up).onClick {
            val login = requireView().findViewById<TextInputEditText>(R.id.login).text.toString()
            val password = requireView().findViewById<TextInputEditText>(R.id.password).text.toString()
            val confirmPassword = requireView().findViewById<TextInputEditText>(R.id.confirm_password).text.toString()
            val emailAddress = requireView().findViewById<TextInputEditText>(R.id.email_address).text.toString()
            viewModel.signUp(login, password, confirmPassword, emailAddress)
        }
    }

    private fun renderView(signUpViewState: SignUpViewState) {
        if (signUpViewState.isLoading) {
            requireView().findViewById<ProgressBar>(R.id.progress).showView()
        } else {
            requireView().findViewById<ProgressBar>(R.id.progress).hideView()
        }
        if (signUpViewState.showError) {
            requireView().findViewById<TextView>(R.id.errors).showView()
            // The message list takes priority over the connectivity flag: errors ["a","b"] give
            // "a\n" followed by "b\n", ending in a newline. With no messages, the missing-internet
            // text beats the generic error.
            val errorsMessage =
                if (signUpViewState.errors.isNotEmpty()) {
                    buildString {
                        signUpViewState.errors.forEach {
                            append(it + "\n")
                        }
                    }
                } else if (signUpViewState.noInternetConnection) getString(R.string.no_internet_connection)
                else getString(R.string.error_occurred)
            requireView().findViewById<TextView>(R.id.errors).text = errorsMessage
        } else {
            requireView().findViewById<TextView>(R.id.errors).hideView()
        }
        // Leaves the screen once registration succeeds.
        if (signUpViewState.isSignUpSuccessful) {
            finishActivity()
        }
    }

}
