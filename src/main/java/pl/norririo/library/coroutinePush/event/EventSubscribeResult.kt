/*
 * Models the outcome of subscribing to a push event. The first three cases mirror PushApiResponse
 * one to one. NotNeeded is extra, and no network response maps to it.
 */
package pl.norririo.library.coroutinePush.event

import pl.norririo.library.coroutinePush.networking.PushApiResponse

sealed class EventSubscribeResult {

    /**
     * NotNeeded counts as a success alongside Success. Failure and ServerError do not.
     */
    val isSuccess
        get() = this is Success || this is NotNeeded

    object Success : EventSubscribeResult()

    object NotNeeded : EventSubscribeResult()

    class Failure(val throwable: Throwable) : EventSubscribeResult()

    class ServerError(val errorBody: String) : EventSubscribeResult()

    companion object {

        /**
         * Used as an expression, this `when` must cover every PushApiResponse subclass, so adding
         * a subclass there stops compilation here until it is mapped.
         */
        fun fromPushApiResponse(pushApiResponse: PushApiResponse) =
            when (pushApiResponse) {
                is PushApiResponse.Success     -> Success
                is PushApiResponse.Failure     -> Failure(pushApiResponse.throwable)
                is PushApiResponse.ServerError -> ServerError(pushApiResponse.errorBody)
            }
    }
}
