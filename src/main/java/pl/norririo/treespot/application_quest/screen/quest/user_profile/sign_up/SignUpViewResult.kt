/*
 * Turns each sign-up outcome into the next screen state by copying the last SignUpViewState and
 * overriding only the fields that outcome decides. Only Failure sets noInternetConnection; Loading
 * and Success carry over whatever the last state held.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile.sign_up

import pl.norririo.library.mvvm.architecture.result.ViewResult

sealed class SignUpViewResult : ViewResult<SignUpViewState> {
    object Loading : SignUpViewResult() {
        // Keeps the previous noInternetConnection flag
        override fun toViewState(lastState: SignUpViewState): SignUpViewState {
            return lastState.copy(
                isLoading = true,
                showError = false,
                errors = emptyList(),
                isSignUpSuccessful = false
            )
        }
    }

    object Success : SignUpViewResult() {
        // Keeps the previous noInternetConnection flag
        override fun toViewState(lastState: SignUpViewState): SignUpViewState {
            return lastState.copy(
                isLoading = false,
                showError = false,
                errors = emptyList(),
                isSignUpSuccessful = true
            )
        }
    }

    /**
     * For example, Failure(listOf("a"), false) after Loading gives isLoading false, showError
     * true, errors ["a"] and noInternetConnection false.
     */
    class Failure(val errors: List<String>, val noInternetConnection: Boolean) :
        SignUpViewResult() {
        override fun toViewState(lastState: SignUpViewState): SignUpViewState {
            return lastState.copy(
                isLoading = false,
                showError = true,
                errors = errors,
                noInternetConnection = noInternetConnection,
                isSignUpSuccessful = false
            )
        }
    }
}
