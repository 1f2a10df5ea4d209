/*
 * Fills one QuestLevel row with its name and its minValue as text. It also asks the application's
 * image manager to load the level picture by the level's id into the row's image view.
 */
package pl.norririo.treespot.application_quest.screen.quest.level

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_quest_framework.entities.QuestLevel
import pl.norririo.library.lists.recyclerView.normal.BaseViewHolder
import pl.norririo.treespot.application_quest.R

class QuestLevelViewHolder(itemView: View) : BaseViewHolder<QuestLevel>(itemView) {

    override fun bind(position: Int, entity: QuestLevel) {
        itemView.findViewById<TextView>(R.id.level_name).text = entity.name
        // TextView.text takes a CharSequence, so the numeric minValue is turned into a string
        // first.
        itemView.findViewById<TextView>(R.id.games).text = entity.minValue.toString()

        BaseTreespotApplication.imageManager.loadQuestLevelPicture(entity.id, itemView.findViewById<ImageView>(R.id.level_photo))
    }

}
