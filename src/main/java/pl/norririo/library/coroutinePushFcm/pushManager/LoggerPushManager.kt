/*
 * Wraps the parent push manager with logging: each overridden network call runs the parent
 * implementation first, reports its outcome to the given PushLogger, then returns that same
 * result, so callers get the values the parent alone would give. Successes go to a logger method
 * specific to the operation. Failures log the throwable they carry. Server errors are wrapped in
 * an exception holding the token or event and the error body before logging.
 */
package pl.norririo.library.coroutinePushFcm.pushManager

import java.util.Locale
import pl.norririo.library.coroutinePush.event.EventSubscribeResult
import pl.norririo.library.coroutinePush.event.PushEvent
import pl.norririo.library.coroutinePush.event.PushEventMemory
import pl.norririo.library.coroutinePush.logger.PushLogger
import pl.norririo.library.coroutinePush.logger.exception.EventSubscribeException
import pl.norririo.library.coroutinePush.logger.exception.EventUnSubscribeException
import pl.norririo.library.coroutinePush.logger.exception.RegisterException
import pl.norririo.library.coroutinePush.networking.PushApiResponse
import pl.norririo.library.coroutinePush.networking.PushNetworking

open class LoggerPushManager(
    val pushLogger: PushLogger,
    pushNetworking: PushNetworking,
    pushEventMemory: PushEventMemory
) : DefaultPushManager(pushNetworking, pushEventMemory) {

    /**
     * Passes straight to the parent with nothing logged.
     */
    override suspend fun getSubscribedEvents(): List<PushEvent> = super.getSubscribedEvents()

    override suspend fun refreshToken(token: String, locale: Locale): PushApiResponse {
        val result = super.refreshToken(token, locale)
        // A server error on refresh is wrapped in RegisterException, the same type register uses,
        // so both show up alike in the log.
        when (result) {
            PushApiResponse.Success -> pushLogger.logTokenRefreshed(token)
            is PushApiResponse.Failure -> pushLogger.logError(result.throwable)
            is PushApiResponse.ServerError -> pushLogger.logError(
                RegisterException(
                    token,
                    result.errorBody
                )
            )
        }
        // Logging only happens alongside the call; the result is returned unchanged whatever was
        // logged.
        return result
    }

    override suspend fun register(token: String, locale: Locale): PushApiResponse {
        val result = super.register(token, locale)
        when (result) {
            // Logs the token as registered only on Success, not on either error branch.
            PushApiResponse.Success -> pushLogger.logSubscriberRegistered(token)
            is PushApiResponse.Failure -> pushLogger.logError(result.throwable)
            is PushApiResponse.ServerError -> pushLogger.logError(
                RegisterException(
                    token,
                    result.errorBody
                )
            )
        }
        return result
    }

    override suspend fun subscribeToEvent(pushEvent: PushEvent, token: String): EventSubscribeResult {
        val result = super.subscribeToEvent(pushEvent, token)
        when (result) {
            EventSubscribeResult.Success -> pushLogger.logEventSubscribed(pushEvent)
            is EventSubscribeResult.Failure -> pushLogger.logError(result.throwable)
            is EventSubscribeResult.ServerError -> pushLogger.logError(
                EventSubscribeException(
                    pushEvent,
                    result.errorBody
                )
            )
            // NotNeeded is logged as already subscribed rather than as an error, so skipping the
            // request leaves no error in the log.
            EventSubscribeResult.NotNeeded -> pushLogger.logEventAlreadySubscribed(pushEvent)
        }
        return result
    }

    override suspend fun unsubscribeEvent(pushEvent: PushEvent, token: String): PushApiResponse {
        val result = super.unsubscribeEvent(pushEvent, token)
        when (result) {
            PushApiResponse.Success -> pushLogger.logEventUnsubscribed(pushEvent)
            is PushApiResponse.Failure -> pushLogger.logError(result.throwable)
            is PushApiResponse.ServerError -> pushLogger.logError(
                EventUnSubscribeException(
                    pushEvent,
                    result.errorBody
                )
            )
        }
        return result
    }
}
