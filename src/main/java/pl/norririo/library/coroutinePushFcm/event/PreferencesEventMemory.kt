package pl.norririo.library.coroutinePushFcm.event

import android.content.Context
import android.content.SharedPreferences
import pl.norririo.library.coroutinePush.event.PushEvent
import pl.norririo.library.coroutinePush.event.PushEventMemory

/** Implementation of [PushEventMemory] using shared preferences storage **/
class PreferencesEventMemory(context: Context): PushEventMemory {

    /** Name of preferences **/
    private val preferencesName = "push_event_storage"

    /** Name of set in preferences storage **/
    private val setName = "push_event_set"

    /** [SharedPreferences] instance **/
    private val preferences: SharedPreferences = context.getSharedPreferences(
        preferencesName,
        Context.MODE_PRIVATE
    )

    /** Returns a copy of the event set in storage **/
    private fun getEventSet(): MutableSet<String> =
        HashSet(preferences.getStringSet(setName, HashSet()))

    /**
     * Duplicates collapse because events are kept as a set of their string values; storing an
     * existing event leaves the set unchanged.
     */
    override suspend fun putEvent(pushEvent: PushEvent) {
        val set = getEventSet()
        set.add(pushEvent.name)
        saveSet(set)
    }

    override suspend fun hasEvent(pushEvent: PushEvent): Boolean =
        getEventSet().contains(pushEvent.name)

    /**
     * Order follows HashSet iteration, not the order events were stored.
     */
    override suspend fun getEvents(): List<PushEvent> = getEventSet().map { PushEvent(it) }

    override suspend fun removeEvent(pushEvent: PushEvent) {
        val set = getEventSet()
        // Writes only when the value was present, so removing an unknown event never touches
        // storage.
        if (set.remove(pushEvent.name)) saveSet(set)
    }

    /** Save [set] to preferences storage **/
    private fun saveSet(set: MutableSet<String>) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next getEventSet sees the change.
        preferences.edit()
            .putStringSet(
                setName,
                set
            ).apply()
    }
}
