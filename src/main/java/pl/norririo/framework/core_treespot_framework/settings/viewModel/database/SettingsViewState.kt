package pl.norririo.framework.core_treespot_framework.settings.viewModel.database

import pl.norririo.framework.core.taskSystem.ServiceTask

enum class LoadingType {
    NONE,
    /** Asking the server for its version. */
    CHECKING,
    /** The background service updates the database. */
    UPDATING
}

data class SettingsViewState(
    val loadingType: LoadingType = LoadingType.NONE,
    val showError: Boolean = false,
    val errorMessage: String? = null,
    val isDatabaseActual: Boolean = true
)

sealed class SettingsDatabaseViewEffect {
    class Synchronize(val tasks: List<Pair<ServiceTask, Int>>) : SettingsDatabaseViewEffect()
}
