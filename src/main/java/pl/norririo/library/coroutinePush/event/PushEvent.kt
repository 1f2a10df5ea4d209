/*
 * Wraps an event name in an inline class, stored as a bare String where possible.
 */
package pl.norririo.library.coroutinePush.event

@JvmInline
value class PushEvent(val name: String)
