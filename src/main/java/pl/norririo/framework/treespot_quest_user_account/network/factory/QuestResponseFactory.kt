/*
 * Turns one Retrofit call into a typed result of four kinds: success, server-reported failure,
 * HTTP error or request error. Subclasses supply the four builders, and executeAndParseCall picks
 * one.
 */
package pl.norririo.framework.treespot_quest_user_account.network.factory

import com.squareup.moshi.Moshi
import okhttp3.ResponseBody
import pl.norririo.library.mvvm.architecture.error.RequestFailure
import retrofit2.Call
import java.io.IOException

abstract class QuestResponseFactory<T> {

    abstract fun createServerError(errorJson: String): T

    @Throws(IOException::class)
    abstract fun createSuccessResponse(json: String): T

    @Throws(IOException::class)
    abstract fun createFailureResponse(json: String): T

    abstract fun createRequestError(failure: RequestFailure): T

    // Any exception thrown while executing or parsing the call ends up as a request error.
    inline fun executeAndParseCall(callCreator: () -> Call<ResponseBody>): T {
        return kotlin.runCatching {
            with(callCreator().execute()) {
                // runCatching and with are inline, so this return leaves executeAndParseCall
                // itself.
                return if (isSuccessful) {
                    // A 2xx response with no body makes !! throw, which becomes a request error;
                    // the string is read once and reused for both parses.
                    val jsonString = body()?.string()!!
                    val serverStatus =
                        Moshi.Builder().build().adapter(ServerStatus::class.java).fromJson(jsonString)!!
                    if (serverStatus.isOK()) {
                        createSuccessResponse(jsonString)
                    } else {
                        createFailureResponse(jsonString)
                    }
                } else {
                    // A missing error body is passed on as an empty string.
                    val errorBody = errorBody()?.let { it.string() } ?: ""
                    createServerError(errorBody)
                }
            }
        }
            .onFailure {
                return createRequestError(RequestFailure(it))
            }
            .getOrThrow()
    }
}
