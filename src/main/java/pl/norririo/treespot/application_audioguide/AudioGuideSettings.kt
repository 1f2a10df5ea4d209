/*
 * Audioguide settings: streaming uses the WITH_DIALOG service type, and audioGuideTask is the
 * ActionTag named "AudioGuideTask".
 */
package pl.norririo.treespot.application_audioguide

import pl.norririo.framework.core_treespot_framework.navigationDrawer.ActionTag
import pl.norririo.framework.treespot_audioguide_framework.service.ServiceType
import pl.norririo.framework.treespot_audioguide_framework.settings.AbstractAudioGuideSettings

object AudioGuideSettings : AbstractAudioGuideSettings() {
    override val audioStreamingType = ServiceType.WITH_DIALOG
    val audioGuideTask: ActionTag = ActionTag("AudioGuideTask")
}
