/*
 * Implements PushLogger by printing to standard output, with every line prefixed by a fixed tag.
 * Error logging is the one exception: it prints an untagged line with the throwable's localized
 * message and then the stack trace. Most methods route through logMessage, while a few print with
 * the tag directly, so they produce the same format.
 */
package pl.norririo.library.coroutinePush.logger

import pl.norririo.library.coroutinePush.event.PushEvent
import pl.norririo.library.coroutinePush.pushMessage.PushMessage

class ConsolePushLogger : PushLogger {

  /**
   * The tag is prepended with no separating space, so message text follows the bar directly.
   */
  private val tag = "Push   |"

  override fun logError(throwable: Throwable) {
    // localizedMessage can be null, and the string template then prints the word null.
    println("Error occured ${throwable.localizedMessage}")
    // The stack trace goes to standard error, unlike the other output.
    throwable.printStackTrace()
  }

  override fun logTokenRefreshed(token: String) {
    logMessage("Token refreshed $token")
  }

  override fun logNewToken(token: String) {
    logMessage("New token $token")
  }

  override fun logPushReceived(message: PushMessage) {
    logMessage(message.toString())
  }

  override fun logMessage(message: String) {
    println(tag + message)
  }

  override fun logEventSubscribed(event: PushEvent) {
    println(tag + "Event ${event.name} subscribed")
  }

  override fun logEventUnsubscribed(event: PushEvent) {
    println(tag + "Event ${event.name} unsubscribed")
  }

  override fun logEventAlreadySubscribed(pushEvent: PushEvent) {
    logMessage("Event ${pushEvent.name} already subscribed")
  }

  override fun logSubscriberRegistered(token: String) {
    println(tag + "Subscriber $token registered")
  }
}
