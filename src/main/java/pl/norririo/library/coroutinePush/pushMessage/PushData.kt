/*
 * Wraps a string map of message data, exposing its url entry and key lookups.
 */
package pl.norririo.library.coroutinePush.pushMessage

class PushData(private val map: Map<String, String>) {

    val url: String? = map["url"]

    fun get(key: String): String? {
        return map[key]
    }

    override fun toString(): String = map.toString()

}
