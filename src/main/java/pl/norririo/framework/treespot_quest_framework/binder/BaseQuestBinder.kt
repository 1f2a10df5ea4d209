/*
 * Fills a quest list item's views from a Quest and, if there is one, its play. Each view is looked
 * up once when the binder is built and may be missing, in which case its step is skipped.
 * bind(quest) calls one open handler per field, so subclasses can change how each field is shown.
 * The Pair overload then replaces the state text with the play's state. rebindDistanceFromUser can
 * also be called on its own to refresh only the distance shown on the switcher.
 */
package pl.norririo.framework.treespot_quest_framework.binder

import android.view.View
import android.widget.ImageView
import android.widget.TextSwitcher
import android.widget.TextView

import androidx.core.content.ContextCompat

import pl.norririo.framework.core.extensions.assureFactorySetOrSetDefault
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.extensions.toDistanceStringFormat
import pl.norririo.framework.core_treespot_framework.extensions.toDurationStringFormat
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.library.view_utils_library.setTextColor

/**
 * itemView is the root searched for every child view below.
 */
open class BaseQuestBinder(val itemView: View) {

    /**
     * Every view is nullable, so layouts without one of these ids still bind.
     */
    protected open val nameTextView: TextView? = itemView.findViewById(R.id.quest_name)
    protected open val photoImageView: ImageView? = itemView.findViewById(R.id.quest_photo)
    protected open val distanceTextView: TextView? = itemView.findViewById(R.id.quest_distance)
    protected open val durationTextView: TextView? = itemView.findViewById(R.id.quest_duration)
    protected open val stateTextView: TextView? = itemView.findViewById(R.id.quest_state)
    protected open val distanceFromUserTextViewSwitcher: TextSwitcher? = itemView.findViewById(R.id.quest_distance_from_user_switcher)
    protected open val distanceFromUserIcon: ImageView? = itemView.findViewById(R.id.quest_distance_from_user_icon)

    /**
     * Read from the application's resources when the binder is built. customizeDistanceFromUser
     * reads it at each call, so a subclass can change it before binding.
     */
    open var defaultDistanceFromUserTextColor = ContextCompat.getColor(BaseTreespotApplication.application, R.color.secondAccentColor)

    fun bind(quest: Quest) {
        nameTextView?.let { handleQuestName(it, quest) }
        distanceTextView?.let { handleQuestDistance(it, quest) }
        durationTextView?.let { handleQuestDuration(it, quest) }
        photoImageView?.let { handleQuestImage(it, quest) }
        // The view is only checked for presence here. handleQuestState writes to stateTextView
        // itself, using the quest's own state.
        stateTextView?.let { handleQuestState(quest.state) }
        setDistanceFromUser(distanceFromUserTextViewSwitcher, quest)
    }

    fun bind(questWithPlay: Pair<Quest, QuestPlay?>) {
        val quest = questWithPlay.first
        val questPlay = questWithPlay.second

        bind(quest)

        // When a play exists, its state overwrites the state text set from the quest inside
        // bind(quest).
        questPlay?.let { handleQuestState(it.state) }
    }

    /**
     * The switcher passed in must hold TextView children at index 0 and 1, or the casts throw.
     * rebindDistanceFromUser instead works on the field's switcher and skips missing children.
     */
    open fun setDistanceFromUser(distanceFromUserTextViewSwitcher: TextSwitcher?, entity: Quest) {
        rebindDistanceFromUser(entity.distanceFromUser)
        distanceFromUserTextViewSwitcher?.run {
            val currentTextView = getChildAt(0) as TextView
            val newTextView = getChildAt(1) as TextView

            customizeDistanceFromUser(currentTextView)
            customizeDistanceFromUser(newTextView)
        }
    }

    /**
     * Applied to both children because TextSwitcher alternates between them, so both must share
     * the color.
     */
    open fun customizeDistanceFromUser(textView: TextView) {
        textView.setTextColor(defaultDistanceFromUserTextColor)
    }

    /**
     * An empty string hides both the switcher and the icon with INVISIBLE, so they keep their
     * space in the layout.
     */
    fun rebindDistanceFromUser(distanceFromUser: String) {
        with(distanceFromUserTextViewSwitcher) {
            val currentTextView = this?.getChildAt(0) as? TextView
            val newTextView = this?.getChildAt(1) as? TextView

            currentTextView?.let { customizeDistanceFromUser(it) }
            newTextView?.let { customizeDistanceFromUser(it) }
        }

        distanceFromUserTextViewSwitcher?.run {
            // Runs before setText, which needs the switcher's child views to exist.
            assureFactorySetOrSetDefault()

            if (distanceFromUser.isNotEmpty()) {
                setText(distanceFromUser)

                visibility = View.VISIBLE
                distanceFromUserIcon?.visibility = View.VISIBLE
            } else {
                // Clears the text so the hidden switcher holds no earlier distance.
                setText("")

                visibility = View.INVISIBLE
                distanceFromUserIcon?.visibility = View.INVISIBLE
            }

        }
    }

    open fun handleQuestImage(imageView: ImageView, quest: Quest) {
        // The image is looked up by quest id, not by any field of the layout.
        BaseTreespotApplication.imageManager.loadQuestPicture(quest.id, imageView)
    }

    open fun handleQuestState(questState: QuestPlay.QuestState) {
        // The when is used as an expression over the enum, so it must cover every QuestState, and
        // a new state will not compile until it gets a label.
        stateTextView?.text = when (questState) {
            QuestPlay.QuestState.NOT_STARTED -> BaseTreespotApplication.getString(R.string.msg_new)
            QuestPlay.QuestState.STARTED -> BaseTreespotApplication.getString(R.string.in_progress)
            QuestPlay.QuestState.FINISHED -> BaseTreespotApplication.getString(R.string.finished)
        }
    }

    /**
     * The distance is scaled by 1000 before formatting, so 2.5 is passed to the formatter as 2500.
     */
    open fun handleQuestDistance(textView: TextView, quest: Quest) {
        // Distance is kept in kilometres, the formatter expects metres
        textView.text = (quest.distance * 1000).toDistanceStringFormat()
    }

    open fun handleQuestDuration(textView: TextView, quest: Quest) {
        textView.text = quest.duration.toDurationStringFormat()
    }

    open fun handleQuestName(textView: TextView, quest: Quest) {
        textView.text = quest.name
    }


}
