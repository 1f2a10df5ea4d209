/*
 * Binds one UserRanking to a list row: the position followed by a dot, a letter badge, the display
 * name and the score.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile.ranking

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.view.View
import kotlinx.android.synthetic.main.row_ranking.view.*
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.library.lists.recyclerView.normal.BaseViewHolder
import pl.norririo.treespot.application_quest.R

class RankingViewHolder(itemView: View) : BaseViewHolder<UserRanking>(itemView) {

    /**
     * Suppressed because the position text is built by string concatenation rather than a
     * resource.
     */
    @SuppressLint("SetTextI18n")
    override fun bind(position: Int, entity: UserRanking) {

        // Five colours are available, and one is picked at random on every bind. The same entry
        // can therefore change colour when its row is rebound while scrolling.
        val colors = listOf(
            R.color.ranking_1,
            R.color.ranking_2,
            R.color.ranking_3,
            R.color.ranking_4,
            R.color.ranking_5
        )
        itemView.position.text = "${entity.no}."
        itemView.letter.text = entity.login.firstOrNull().toString()
        // Letter badge gets a randomly picked ranking colour
        itemView.letter.backgroundTintList =
            ColorStateList.valueOf(BaseTreespotApplication.getColor(colors.random()))
        // The entry flagged as the user shows the localized "you" string instead of the login,
        // matching the fragment's separate user row.
        val name = if (entity.isUser)
            BaseTreespotApplication.getString(R.string.you)
        else
            entity.login

        itemView.user_name.text = name
        itemView.score.text = entity.score.toString()
    }
}
