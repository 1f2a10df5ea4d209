package pl.norririo.framework.treespot_audioguide_framework

/** What an audio guide screen shows: its rows, whether they load, whether loading failed. */
data class AudioGuideViewState<T>(
    val isLoading: Boolean = false,
    val showError: Boolean = false,
    val content: List<T> = emptyList()
)
