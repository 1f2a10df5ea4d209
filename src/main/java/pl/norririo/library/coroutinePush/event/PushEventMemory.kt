/*
 * Declares suspending storage for push events: add, list, check membership and remove.
 */
package pl.norririo.library.coroutinePush.event

interface PushEventMemory {

  suspend fun putEvent(pushEvent: PushEvent)

  suspend fun getEvents(): List<PushEvent>

  suspend fun hasEvent(pushEvent: PushEvent): Boolean

  suspend fun removeEvent(pushEvent: PushEvent)
}
