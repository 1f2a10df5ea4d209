/*
 * Holds the immutable state of the quest intro screen, rebuilt by copy in each
 * QuestIntroViewResult. Its defaults describe a signed-out user with empty lists and nothing
 * loading.
 */
package pl.norririo.treespot.application_quest.screen.quest.intro

import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.treespot.application_quest.screen.quest.user_profile.ranking.UserRanking

data class QuestIntroViewState(
    val isLoadingRanking: Boolean = false,
    val showRankingError: Boolean = false,
    val ranking: List<UserRanking> = listOf(),
    val quests: List<Quest> = listOf(),
    val startedQuests: List<Quest> = listOf(),
    val isUserSignedIn: Boolean = false,
    val levelId: Int? = null,
    val userInfo: UserInfo? = null
)
