package pl.norririo.framework.treespot_audioguide_framework.service

/** What the audio guide's player does: nothing, or a place's recording. */
sealed class AudioGuideState {
    object IDLE : AudioGuideState()

    data class PREPARING(val itemId: Int, val uri: String, val name: String) : AudioGuideState()
}
