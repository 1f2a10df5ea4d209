/*
 * Implements PushNetworking on top of PushEventApi: each operation appends its path to
 * pushEndPoint and runs the Retrofit call synchronously with execute() inside safeInvokeCall.
 * toApiResponse then maps the result. A 2xx response becomes Success, any other status becomes
 * ServerError carrying the error body text, and any thrown exception becomes Failure.
 */
package pl.norririo.library.coroutinePushFcm.networking

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import pl.norririo.library.coroutinePush.networking.PushApiResponse
import pl.norririo.library.coroutinePush.networking.PushNetworking
import retrofit2.Response

class RetrofitPushNetworking(
        private val pushEventApi: PushEventApi,
        private val pushEndPoint: String
): PushNetworking {
    override suspend fun register(token: String, lang: String, proto: String): PushApiResponse = safeInvokeCall {
        // The path is joined by plain concatenation, so a pushEndPoint ending in /push targets
        // /push/register.
        toApiResponse(pushEventApi.register(pushEndPoint+"/register",token,lang,proto).execute())
    }

    override suspend fun ping(token: String, lang: String): PushApiResponse = safeInvokeCall {
        toApiResponse(pushEventApi.ping(pushEndPoint+"/ping",token,lang).execute())
    }

    override suspend fun subscribe(token: String, event: String): PushApiResponse {
        return safeInvokeCall {
            toApiResponse(pushEventApi.subscribe(pushEndPoint+"/subscribe",token,event).execute())
        }
    }

    override suspend fun unsubscribe(token: String, event: String): PushApiResponse {
        return safeInvokeCall {
            toApiResponse(pushEventApi.unsubscribe(pushEndPoint+"/unsubscribe",token,event).execute())
        }

    }
    /**
     * A null error body makes the !! throw, and safeInvokeCall turns that into Failure.
     */
    private fun toApiResponse(response: Response<ResponseBody>): PushApiResponse =
        if(response.isSuccessful)
            PushApiResponse.Success
        else
            PushApiResponse.ServerError(response.errorBody()?.string()!!)

    // Runs the call on the IO dispatcher; any thrown error becomes a Failure response
    private suspend fun safeInvokeCall(body: suspend ()->PushApiResponse): PushApiResponse = try{
        // execute() blocks the calling thread, so the body is moved to Dispatchers.IO.
        withContext(Dispatchers.IO) { body() }
    }
    catch (e: Throwable){
        PushApiResponse.Failure(e)
    }
}
