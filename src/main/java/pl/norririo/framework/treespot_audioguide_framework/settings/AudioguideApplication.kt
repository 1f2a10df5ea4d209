package pl.norririo.framework.treespot_audioguide_framework.settings

/** An application with an audio guide. */
interface AudioguideApplication {
    val audioGuideSettings: AbstractAudioGuideSettings
}
