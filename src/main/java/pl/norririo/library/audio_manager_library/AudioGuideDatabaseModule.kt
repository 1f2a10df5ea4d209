package pl.norririo.library.audio_manager_library

import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module
import pl.norririo.library.audio_manager_library.database.AudioGuideDatabase
import pl.norririo.library.audio_manager_library.database.AudioTripRepository
import pl.norririo.library.audio_manager_library.database.VisitedPlacesRepository

/** The audio guide's store and its repositories, one of each per Koin container. */
object AudioGuideDatabaseModule {
    private val module = module {
        single { AudioGuideDatabase(androidContext()) }
        single { AudioTripRepository(get()) }
        single { VisitedPlacesRepository(get()) }
    }

    operator fun invoke(): Module = module
}
