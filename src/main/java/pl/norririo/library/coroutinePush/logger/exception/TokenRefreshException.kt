/*
 * Throwable that records the token and server error body of a failed token refresh in its message.
 */
package pl.norririo.library.coroutinePush.logger.exception

class TokenRefreshException(token: String, errorBody: String) :
    Throwable("Error while refreshing token: $token with error $errorBody")
