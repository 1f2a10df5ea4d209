/*
 * Adapts the shared quest row binder for this app. After the base styling, the distance text is
 * set to 14sp. The state badge area is then switched per QuestPlay state: NOT_STARTED hides the
 * whole state layout, STARTED shows an in-progress label, and FINISHED shows the finished icon in
 * place of the label.
 */
package pl.norririo.treespot.application_quest.screen.quest.list

import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_quest_framework.binder.BaseQuestBinder
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.library.view_utils_library.hideView
import pl.norririo.library.view_utils_library.showView
import pl.norririo.treespot.application_quest.R

class QuestBinder(itemView: View) : BaseQuestBinder(itemView) {

    override fun customizeDistanceFromUser(textView: TextView) {
        // The base customization runs first, so the 14sp size set afterwards overrides any size it
        // applied.
        super.customizeDistanceFromUser(textView)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
    }


    /**
     * Each listed branch sets the visibility of all three views, because a reused row may still
     * show the previous quest's state.
     */
    override fun handleQuestState(questState: QuestPlay.QuestState) {
        when (questState) {

            QuestPlay.QuestState.NOT_STARTED -> {
                itemView.findViewById<FrameLayout>(R.id.quest_state_layout).hideView()
                itemView.findViewById<TextView>(R.id.quest_state).hideView()
                itemView.findViewById<ImageView>(R.id.quest_finished).hideView()
            }

            QuestPlay.QuestState.STARTED -> {
                itemView.findViewById<FrameLayout>(R.id.quest_state_layout).showView()
                itemView.findViewById<TextView>(R.id.quest_state).showView()
                itemView.findViewById<ImageView>(R.id.quest_finished).hideView()
                // The label text is set only here. FINISHED hides the label, so any stale text it
                // keeps is never seen.
                itemView.findViewById<TextView>(R.id.quest_state).text = BaseTreespotApplication.getString(R.string.in_progress)
            }

            QuestPlay.QuestState.FINISHED -> {
                itemView.findViewById<FrameLayout>(R.id.quest_state_layout).showView()
                itemView.findViewById<TextView>(R.id.quest_state).hideView()
                itemView.findViewById<ImageView>(R.id.quest_finished).showView()
            }

            else -> {
            }
        }
    }

}
