/*
 * Result of a push API call: success, a thrown error, or a server error body. Only Success reports
 * isSuccess.
 */
package pl.norririo.library.coroutinePush.networking

sealed class PushApiResponse {

val isSuccess
get() = this is Success

object Success : PushApiResponse()

class Failure(val throwable: Throwable) : PushApiResponse()

class ServerError(val errorBody: String) : PushApiResponse()
}
