/*
 * Builds one Koin module for the audio guide, and invoke hands back that same module object on
 * every call instead of building a new one.
 */
package pl.norririo.library.audio_manager_library

import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module
import pl.norririo.library.audio_manager_library.database.AudioGuideDatabase
import pl.norririo.library.audio_manager_library.database.AudioTripRepository
import pl.norririo.library.audio_manager_library.database.VisitedPlacesRepository
import pl.norririo.library.audio_manager_library.service.AudioGuideLocation

/** The audio guide's store, its repositories and the user's location, one of each per Koin container. */
object AudioGuideDatabaseModule {
    private val module = module {
        single { AudioGuideDatabase(androidContext()) }
        // Both repositories get the one AudioGuideDatabase single, so they share the same
        // SQLiteOpenHelper and its connection.
        single { AudioTripRepository(get()) }
        single { VisitedPlacesRepository(get()) }
        single { AudioGuideLocation() }
    }

    operator fun invoke(): Module = module
}
