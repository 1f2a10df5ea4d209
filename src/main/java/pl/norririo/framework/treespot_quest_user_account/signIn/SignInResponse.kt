/*
 * Sealed outcome of a sign-in call: a token with converted quests, a rejection carrying an
 * optional message and a flat error list, or a request failure.
 */
package pl.norririo.framework.treespot_quest_user_account.signIn

import pl.norririo.framework.treespot_quest_user_account.signIn.model.QuestModel
import pl.norririo.framework.treespot_quest_user_account.signUp.UserAuthorization
import pl.norririo.library.mvvm.architecture.error.RequestFailure

sealed class SignInResponse {

    class Success(
        val authorization: UserAuthorization,
        val quests: List<QuestModel>
    ): SignInResponse()

    class Failure(val message: String?, val errors: List<String>): SignInResponse()

    data class ServerError(val requestFailure: RequestFailure): SignInResponse()
}
