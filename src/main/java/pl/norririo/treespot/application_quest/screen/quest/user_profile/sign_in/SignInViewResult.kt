/*
 * Each result maps the previous SignInViewState to the next. Every variant sets isLoading,
 * showError, errors and isSignInSuccessful, so no stale loading, error or success flag carries
 * over.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile.sign_in

import pl.norririo.library.mvvm.architecture.result.ViewResult

sealed class SignInViewResult : ViewResult<SignInViewState> {

    object Loading : SignInViewResult() {
        /**
         * noInternetConnection is kept from the last state, which is harmless because showError is
         * false.
         */
        override fun toViewState(lastState: SignInViewState): SignInViewState =
            lastState.copy(
                isLoading = true,
                showError = false,
                errors = emptyList(),
                isSignInSuccessful = false
            )
    }

    class Failure(val errors: List<String>, val noInternetConnection: Boolean) : SignInViewResult() {
        /**
         * Positional arguments follow the order isLoading, showError, errors,
         * noInternetConnection, isSignInSuccessful, as the named copies in the sibling results
         * show. Reordering the fields of SignInViewState would silently change this mapping.
         */
        override fun toViewState(lastState: SignInViewState): SignInViewState =
            lastState.copy(
                false,
                true,
                errors,
                noInternetConnection,
                false
            )
    }

    object Success : SignInViewResult() {
        override fun toViewState(lastState: SignInViewState): SignInViewState =
            lastState.copy(
                isLoading = false,
                showError = false,
                errors = emptyList(),
                isSignInSuccessful = true
            )
    }
}
