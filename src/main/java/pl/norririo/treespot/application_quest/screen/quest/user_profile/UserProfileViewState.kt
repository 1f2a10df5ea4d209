/*
 * Immutable snapshot of the user profile screen. It holds loading and error flags, name, points
 * and ranking, level progress and game statistics. The defaults describe an empty profile, and
 * null marks values not yet known.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile

import pl.norririo.library.units_library.time.Second

/**
 * As a data class, copy() can change single fields while keeping the rest.
 */
data class UserProfileViewState(
    val isLoading: Boolean = false,
    val showError: Boolean = false,

    val userName: String? = null,
    val points: Int = 0,
    val ranking:Int? = null,

    val levelId: Int = 0,
    val levelName: String? = null,
    val nextLevelName: String? = null,
    val missingPoints: Int? = null,

    val finishedGames: Int = 0,
    val gameTime: Second? = null,
    val solvedTasks: Int = 0,
    val usedHints: Int = 0,
    val filledPasswords: Int = 0,
)
