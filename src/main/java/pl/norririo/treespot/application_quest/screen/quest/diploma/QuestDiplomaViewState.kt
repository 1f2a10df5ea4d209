/*
 * By default the state is not loading, shows no error and has no quest data until Success fills it
 * in.
 */
package pl.norririo.treespot.application_quest.screen.quest.diploma

data class QuestDiplomaViewState(
    val isLoading: Boolean = false,
    val showError: Boolean = false,
    val questData: QuestData? = null,
)
