/*
 * View model that looks up a user's rank through a RankingRepository it creates itself. userRank
 * returns the repository's Single unchanged, leaving subscription and threading to the caller.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.ranking

import io.reactivex.Single

import pl.norririo.framework.core_treespot_framework.view_model.RxViewModel
import pl.norririo.framework.treespot_quest_framework.entities.user.UserRank
import pl.norririo.framework.treespot_quest_framework.network.RankingRepository

open class AbstractUserProfileViewModel : RxViewModel() {

    val rankingRepository = RankingRepository()

    fun userRank(token: String): Single<UserRank> = rankingRepository.loadUserRank(token)
}
