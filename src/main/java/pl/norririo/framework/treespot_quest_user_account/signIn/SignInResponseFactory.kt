/*
 * Maps the JSON of each sign-in outcome onto SignInResponse through the QuestResponseFactory
 * hooks. Success and failure bodies are both read as SignInApiResponse: success takes the token
 * and converts each play to a QuestModel, while failure collects the message and errors. Server
 * errors ignore their body, and request errors pass the given RequestFailure through.
 */
package pl.norririo.framework.treespot_quest_user_account.signIn

import com.squareup.moshi.Moshi

import java.io.IOException

import pl.norririo.framework.treespot_quest_user_account.network.factory.QuestResponseFactory
import pl.norririo.framework.treespot_quest_user_account.signIn.model.QuestModel
import pl.norririo.framework.treespot_quest_user_account.signIn.model.api.SignInApiResponse
import pl.norririo.framework.treespot_quest_user_account.signUp.UserAuthorization
import pl.norririo.library.mvvm.architecture.error.RequestFailure

class SignInResponseFactory : QuestResponseFactory<SignInResponse>() {

    @Throws(IOException::class)
    override fun createSuccessResponse(json: String): SignInResponse {
        val moshi = Moshi.Builder().build()
        val adapter = moshi.adapter(SignInApiResponse::class.java)
        val response = adapter.fromJson(json)
        // Both token and plays must be present; if either is missing, a NullPointerException is
        // thrown instead of a response being produced.
        val authorization = UserAuthorization(response!!.token!!)
        val quests: List<QuestModel> = response.plays!!.map { it.convert() }
        return SignInResponse.Success(authorization, quests)
    }

    @Throws(IOException::class)
    override fun createFailureResponse(json: String): SignInResponse {
        val errorList = mutableListOf<String>()
        val errorsMoshi = Moshi.Builder().build()
        val errorsAdapter = errorsMoshi.adapter(SignInApiResponse::class.java)
        val errors = errorsAdapter.fromJson(json)!!.errors
        // Each entry's value list is appended in iteration order, so all the lists are flattened
        // into one; a null errors field leaves the list empty.
        errors?.forEach {
            errorList.addAll(it.value)
        }
        val messageMoshi = Moshi.Builder().build()
        val messageAdapter = messageMoshi.adapter(SignInApiResponse::class.java)
        val message = messageAdapter.fromJson(json)!!.message
        return SignInResponse.Failure(message, errorList)
    }

    override fun createServerError(errorJson: String): SignInResponse {
        return SignInResponse.ServerError(requestFailure = RequestFailure(IllegalStateException()))
    }

    override fun createRequestError(failure: RequestFailure): SignInResponse {
        return SignInResponse.ServerError(requestFailure = failure)
    }
}
