/*
 * Holds a message's optional title, its body and key-value data, with a readable string form.
 */
package pl.norririo.library.coroutinePush.pushMessage

class PushMessage(
    val title: String?,
    val body: String,
    val data: PushData
) {

    override fun toString(): String {
        return "Remote message: Body[$body] Title[$title] Data[$data]"
    }
}
