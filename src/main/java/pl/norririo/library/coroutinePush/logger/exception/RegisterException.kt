/*
 * Throwable that records the token and server error body of a failed registration in its message.
 */
package pl.norririo.library.coroutinePush.logger.exception

class RegisterException(token: String, errorBody: String) :
    Throwable("Error while registering token: $token with error $errorBody")
