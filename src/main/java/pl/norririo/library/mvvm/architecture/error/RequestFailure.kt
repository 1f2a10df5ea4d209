package pl.norririo.library.mvvm.architecture.error

import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * A request that failed before the server gave an answer. A host that can't be resolved, reached
 * or that doesn't answer in time counts as no internet connection.
 */
class RequestFailure(val error: Throwable) {
    val noInternetConnection: Boolean =
        error is UnknownHostException || error is SocketException || error is SocketTimeoutException
}
