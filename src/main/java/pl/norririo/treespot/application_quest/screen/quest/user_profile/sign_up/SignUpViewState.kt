/*
 * Holds everything the sign-up screen renders; the defaults are the idle state the view model
 * starts from.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile.sign_up

data class SignUpViewState(
    val isLoading: Boolean = false,
    val showError: Boolean = false,
    val errors: List<String> = emptyList(),
    val noInternetConnection: Boolean = false,
    val isSignUpSuccessful: Boolean = false
)
