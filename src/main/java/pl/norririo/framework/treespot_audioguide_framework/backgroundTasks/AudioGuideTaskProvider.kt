/*
 * Builds the audio guide's two background loading tasks, which fill the audio trip repository from
 * the guide's content database. Each LoadAudioPlacesTask first reads the SOUND multimedia rows
 * into a map from item id to multimedia id. It keeps only the places found in that map and saves
 * them as AudioPlaces with the recording's URL. The places task saves one list under id 0, and the
 * trip task saves one list per trip and reports progress after each. SQLiteException failures go
 * to the error receiver instead of being thrown.
 */
package pl.norririo.framework.treespot_audioguide_framework.backgroundTasks

import android.database.sqlite.SQLiteException
import pl.norririo.library.mvvm.architecture.error.RequestFailure
import org.koin.android.ext.android.getKoin
import pl.norririo.framework.core.taskSystem.BackgroundTask
import pl.norririo.framework.core.taskSystem.TaskServiceState
import pl.norririo.framework.core.taskSystem.TaskState
import pl.norririo.framework.core_database.types.MultimediaType
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.imageManager.UrlProvider
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_database.sqlBuilder.MultimediaSqlBuilder
import pl.norririo.framework.treespot_database.types.ItemType
import pl.norririo.framework.treespot_framework.converters.SimpleItemConverter
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.framework.treespot_framework.repository.multimediaRepository.MultimediaRepository
import pl.norririo.library.audio_manager_library.database.AudioTripRepository
import pl.norririo.library.audio_manager_library.model.AudioPlace
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.treespot.application_audioguide.R

/** The audio guide's tasks: the places with a recording, as trip 0, first; then each trip's. */
class AudioGuideTaskProvider {
    /**
     * Both entries use the same class, told apart only by the constant each is built with.
     */
    val tasks: List<BackgroundTask> = listOf(
        LoadAudioPlacesTask(AudioguideTaskConstants.LOAD_FROM_PLACES_TASK),
        LoadAudioPlacesTask(AudioguideTaskConstants.LOAD_FROM_TRIP_TASK)
    )
}

/**
 * Copies places that have a SOUND recording from the guide's database into the audio guide's, in
 * the current language: all of them as trip 0 (LOAD_FROM_PLACES_TASK), or each trip's in the
 * trip's order under the trip's id (LOAD_FROM_TRIP_TASK).
 */
class LoadAudioPlacesTask(task: AudioguideTaskConstants) : BackgroundTask(task) {

    /**
     * Runs synchronously; only the trip branch reports progress through receiver, and the places
     * branch reports nothing.
     */
    override fun doExecute(receiver: (TaskState) -> Unit, errorReceiver: (TaskServiceState.ERROR) -> Unit) {
        // Before the guide's database is first built (the app's first start) there is nothing to load yet
        try {
            val audioTripRepository = BaseTreespotApplication.application.getKoin().get<AudioTripRepository>()
            // associate keeps the last row for a repeated key, so an item with several SOUND rows
            // ends up with just one recording.
            val sounds = MultimediaRepository().simpleGetAndConvertItems(
                MultimediaSqlBuilder().withItemId().filterByType { FilterOption.EQ(it, MultimediaType.SOUND) }.buildSql()
            ).associate { it.itemId to it.id }
            val items = ItemRepository(SimpleItemConverter())
            // Places missing from sounds are dropped, so only places with a recording reach the
            // repository.
            fun audioPlaces(places: List<SimpleItem>) = places.mapNotNull { place ->
                sounds[place.id]?.let {
                    AudioPlace(place.id, place.name, UrlProvider.getMultimediaUrl(it), place.latitude, place.longitude, 0)
                }
            }
            if (task == AudioguideTaskConstants.LOAD_FROM_PLACES_TASK) {
                val places = items.simpleGetAndConvertItems(
                    ItemSqlBuilder().withSimple().filterByType { FilterOption.EQ(it, ItemType.PLACE) }.buildSql()
                )
                audioTripRepository.saveAudioPlaces(0, audioPlaces(places))
            } else {
                // Trips are read without withSimple and so without the translation join: every
                // trip is listed, while its places are still limited to those translated in the
                // builder's language.
                val trips = items.simpleGetAndConvertItems(ItemSqlBuilder().filterByType { FilterOption.EQ(it, ItemType.TRIP) }.buildSql())
                trips.forEachIndexed { index, trip ->
                    val places = items.simpleGetAndConvertItems(
                        ItemSqlBuilder().withSimple().filterByTripId { FilterOption.EQ(it, trip.id) }.buildSql()
                    )
                    // Called even when audioPlaces is empty, for a trip with no recorded places.
                    audioTripRepository.saveAudioPlaces(trip.id, audioPlaces(places))
                    // calcProgress gets the zero-based index of the trip just saved and the trip
                    // count; with 4 trips the reports follow indexes 0, 1, 2 and 3.
                    receiver(TaskState(R.string.audioguide_loading, TaskState.calcProgress(index, trips.size)))
                }
            }
        } catch (e: SQLiteException) {
            // Only SQLiteException is caught; any other exception leaves doExecute.
            errorReceiver(TaskServiceState.ERROR(RequestFailure(e), 0))
        }
    }
}
