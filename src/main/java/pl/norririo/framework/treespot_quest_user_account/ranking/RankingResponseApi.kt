/*
 * Matches the JSON body that Moshi parses: the ranking entries and a status string.
 */
package pl.norririo.framework.treespot_quest_user_account.ranking

data class RankingResponseApi(
    val ranking: List<Ranking>,
    val status: String
)
