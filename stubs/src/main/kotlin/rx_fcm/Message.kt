// Stand-in for rx_fcm, an older push library that is not served. Only the members the app uses.
package rx_fcm

/** A received push: its data and its sender. */
class Message(private val payload: Map<String, Any?>, private val from: String?) {
    fun payload(): Map<String, Any?> = payload
    fun from(): String? = from
}
