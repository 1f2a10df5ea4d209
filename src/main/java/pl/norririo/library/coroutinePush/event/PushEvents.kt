/*
 * Defines two top-level push events by name: "broadcast" and "dev".
 */
package pl.norririo.library.coroutinePush.event

val broadcast = PushEvent("broadcast")

val dev = PushEvent("dev")
