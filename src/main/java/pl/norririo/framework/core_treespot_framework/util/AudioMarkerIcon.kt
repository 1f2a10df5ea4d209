package pl.norririo.framework.core_treespot_framework.util

/** The marker that audio places are drawn with. */
sealed class AudioMarkerIcon {
    class Icon(val resId: Int) : AudioMarkerIcon()
}
