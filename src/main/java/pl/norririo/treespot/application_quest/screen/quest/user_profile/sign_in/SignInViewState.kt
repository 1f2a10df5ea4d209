/*
 * Immutable sign-in screen state: loading, error visibility, error messages, missing connectivity
 * and success flags.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile.sign_in

data class SignInViewState(
    val isLoading: Boolean = false,
    val showError: Boolean = false,
    val errors: List<String> = emptyList(),
    val noInternetConnection: Boolean = false,
    val isSignInSuccessful: Boolean = false
)
