package pl.norririo.framework.treespot_audioguide_framework.service

/** A place's recording has started. */
class AudioGuideStreamingViewEffect(val itemId: Int)
