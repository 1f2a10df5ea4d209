package pl.norririo.library.audio_manager_library.service

import android.content.Context
import org.koin.core.KoinComponent
import org.koin.core.get

/** The audio guide's settings, in the application's preferences: which trip is being followed. */
object AudioGuidePreferences : KoinComponent {
    private val preferences get() = get<Context>().getSharedPreferences("audio_guide", Context.MODE_PRIVATE)

    fun getActiveTripId(): Int = preferences.getInt("active_trip_id", 0)
}
