/*
 * Suspending push server calls keyed by device token: subscribe or unsubscribe an event by name,
 * register with a language and protocol, or ping. The protocol defaults to "fcm_android".
 */
package pl.norririo.library.coroutinePush.networking

interface PushNetworking {

  suspend fun subscribe(
    token: String,
    event: String,
  ): PushApiResponse

  suspend fun unsubscribe(
    token: String,
    event: String,
  ): PushApiResponse

  suspend fun register(
    token: String,
    lang: String,
    proto: String = "fcm_android",
  ): PushApiResponse

  suspend fun ping(
    token: String,
    lang: String,
  ): PushApiResponse
}
