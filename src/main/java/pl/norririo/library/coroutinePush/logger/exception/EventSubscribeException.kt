package pl.norririo.library.coroutinePush.logger.exception

import pl.norririo.library.coroutinePush.event.PushEvent

/**
 * The message includes the event name and the server error body verbatim.
 */
class EventSubscribeException(pushEvent: PushEvent, errorBody: String) :
    Throwable("Error while subscribing to event: ${pushEvent.name} with error $errorBody")
