package pl.norririo.framework.treespot_audioguide_framework.settings

import pl.norririo.framework.treespot_audioguide_framework.service.ServiceType
import pl.norririo.library.audio_manager_library.service.AudioGuideOrderType

/** An app's audio guide settings. */
abstract class AbstractAudioGuideSettings {
    abstract val audioStreamingType: ServiceType

    /** Which unvisited place the location service waits for. */
    open fun getAudioGuideOrderType(): AudioGuideOrderType = AudioGuideOrderType.NEAREST
}
