package pl.norririo.library.coroutinePushFcm.networking

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import pl.norririo.library.coroutinePush.networking.PushApiResponse
import pl.norririo.library.coroutinePush.networking.PushNetworking
import retrofit2.Response

/**
 * Paths are appended to pushEndPoint as given, so "…/push" becomes "…/push/register"; a trailing
 * slash there would double it.
 */
class RetrofitPushNetworking(
        private val pushEventApi: PushEventApi,
        private val pushEndPoint: String
): PushNetworking {
    override suspend fun register(token: String, lang: String, proto: String): PushApiResponse = safeInvokeCall {
        val call = pushEventApi.register(pushEndPoint+"/register",token,lang,proto)
        toApiResponse(call.execute())
    }

    override suspend fun ping(token: String, lang: String): PushApiResponse = safeInvokeCall {
        val call=pushEventApi.ping(pushEndPoint+"/ping",token,lang)
        toApiResponse(call.execute())
    }

    override suspend fun subscribe(token: String, event: String): PushApiResponse {
        val endPoint=pushEndPoint+"/subscribe"
        return safeInvokeCall {
            val call=pushEventApi.subscribe(endPoint,token,event)
            toApiResponse(call.execute())
        }
    }

    override suspend fun unsubscribe(token: String, event: String): PushApiResponse {
        val endPoint=pushEndPoint+"/unsubscribe"
        return safeInvokeCall {
            val call=pushEventApi.unsubscribe(endPoint,token,event)
            toApiResponse(call.execute())
        }

    }
    /**
     * Any non-2xx status becomes ServerError with the error body text; a null error body throws
     * here, and safeInvokeCall turns that into Failure.
     */
    private fun toApiResponse(response: Response<ResponseBody>): PushApiResponse =
        if(response.isSuccessful)
            PushApiResponse.Success
        else
            PushApiResponse.ServerError(response.errorBody()?.string()!!)

    // Runs the call on the IO dispatcher; any thrown error becomes a Failure response
    private suspend fun safeInvokeCall(body: suspend ()->PushApiResponse): PushApiResponse = try{
        // execute() blocks the thread, so every call runs on the IO dispatcher rather than the
        // caller's.
        withContext(Dispatchers.IO) { body() }
    }
    catch (e: Throwable){
        PushApiResponse.Failure(e)
    }
}
