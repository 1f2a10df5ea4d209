/*
 * Shows one quest's details and keeps the header and buttons in step with the player's progress.
 * Each time window insets arrive, the back and reset buttons are pushed below the status bar, and
 * a fresh scroll listener is set on the app bar so that the name row moves down as the bar
 * collapses. When the quest and its play arrive, the buttons are shown, hidden or wired for the
 * play's state, and they open the game, summary or diploma screens or a reset dialog. The dialog's
 * reset callback is attached in onAttachFragment and calls the view model.
 */
package pl.norririo.treespot.application_quest.screen.quest.detail

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.button.MaterialButton
import pl.norririo.framework.core.extensions.startGoogleMapNavigation
import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.treespot_quest_framework.binder.BaseQuestBinder
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.manager.QuestPasswordManager
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.detail.AbstractQuestDetailFragment
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.framework.treespot_quest_framework.extensions.putQuest
import pl.norririo.framework.treespot_quest_framework.extensions.putQuestId
import pl.norririo.framework.treespot_quest_framework.extensions.putQuestPlay
import pl.norririo.library.view_utils_library.dip
import pl.norririo.library.view_utils_library.hideView
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.library.view_utils_library.showView
import pl.norririo.treespot.application_quest.R
import pl.norririo.treespot.application_quest.game.quest_game.QuestGameActivity
import pl.norririo.treespot.application_quest.screen.quest.QuestViewModel
import pl.norririo.treespot.application_quest.screen.quest.diploma.QuestGetDiplomaActivity
import pl.norririo.treespot.application_quest.screen.quest.list.QuestBinder
import pl.norririo.treespot.application_quest.screen.quest.summary.QuestSummaryActivity
import kotlin.math.abs

class QuestDetailFragment : AbstractQuestDetailFragment() {

    /**
     * Holds the listener added by the latest inset dispatch so the next dispatch can remove it
     * first; it stays null until insets have been applied once.
     */
    private var offsetListener: AppBarLayout.OnOffsetChangedListener? = null

    /**
     * Scoped to this fragment through ViewModelProviders.of(this), so it outlives configuration
     * changes; the reset dialog's callback uses this same instance.
     */
    override val questViewModel: QuestViewModel by lazy {
        ViewModelProviders.of(this).get(
            QuestViewModel::class.java
        )
    }
    override val layoutId: Int = R.layout.fragment_quest_detail
    /**
     * Lazy, and casts view, so it must not be read before the fragment's view exists; a null view
     * makes the cast throw.
     */
    override val questBinder: BaseQuestBinder by lazy { QuestBinder(view as ViewGroup) }
    /**
     * Both the STARTED and FINISHED branches show the reset dialog under this tag in
     * childFragmentManager.
     */
    private val resetDialog = "resetDialog"

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Runs on every inset dispatch and returns the insets unconsumed, so child views still
        // receive them.
        requireView().findViewById<LinearLayout>(R.id.root_layout).setOnApplyWindowInsetsListener { v, insets ->

            requireView().findViewById<ImageView>(R.id.toolbar_back_button).run {
                // The top margin is the status bar inset plus dip(8): an inset of 63 with dip(8)
                // of 21 gives 84.
                layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply {
                    topMargin =
                        insets.systemWindowInsetTop + this@QuestDetailFragment.dip(8)
                }
            }
            // Uses the same margin as the back button so the two toolbar icons stay level.
            requireView().findViewById<ImageView>(R.id.reset_quest_button).run {
                layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply {
                    topMargin =
                        insets.systemWindowInsetTop + this@QuestDetailFragment.dip(8)
                }
            }

            // Each dispatch of insets replaces the listener the one before it added.
            requireView().findViewById<AppBarLayout>(R.id.app_bar_layout)
                .apply { offsetListener?.let { removeOnOffsetChangedListener(it) } }
                .addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { layout, verticalOffset ->
                    requireView().findViewById<LinearLayout>(R.id.name_layout).run {
                        // Each scroll step sets brand-new WRAP_CONTENT params on the name row
                        // instead of changing the existing ones.
                        layoutParams = AppBarLayout.LayoutParams(
                            AppBarLayout.LayoutParams.WRAP_CONTENT,
                            AppBarLayout.LayoutParams.WRAP_CONTENT
                        ).apply {
                            // A verticalOffset of 0 (fully expanded) gives 1, and a verticalOffset
                            // of -totalScrollRange (fully collapsed) gives 0. When
                            // totalScrollRange is 0 the result is NaN, and toInt() then turns the
                            // margin into 0.
                            val offset = 1 - (abs(verticalOffset) / layout.totalScrollRange.toFloat()) // [1;0] range
                            // The margin grows with the square of the collapse. With an inset of
                            // 80, a half-collapsed bar (offset 0.5) gives 80*0.5*0.5 = 20, and a
                            // fully collapsed bar gives 80, so the name clears the status bar only
                            // as it nears the top.
                            setMargins(0, (insets.systemWindowInsetTop * (1 - offset) * (1 - offset)).toInt(), 0, 0)
                        }
                    }
                }.also { offsetListener = it })
            return@setOnApplyWindowInsetsListener insets
        }

        // Hands the press to the host activity; once the fragment is detached, activity is null
        // and the press does nothing.
        requireView().findViewById<ImageView>(R.id.toolbar_back_button).onClick {
            activity?.onBackPressed()
        }


    }

    /**
     * The pair holds the quest and its play, which may be null; a null play leaves the state
     * buttons as they already are.
     */
    override fun onQuestLoaded(questWithPlay: Pair<Quest, QuestPlay?>) {
        super.onQuestLoaded(questWithPlay)
        val play = questWithPlay.second
        val navigatePosition = questWithPlay.first.position
        // The navigation link is shown only when the quest has a start position; the click
        // captures that position.
        if (navigatePosition != null) {
            requireView().findViewById<TextView>(R.id.navigate_to_start).showView()
            requireView().findViewById<TextView>(R.id.navigate_to_start).onClick {
                context.startGoogleMapNavigation(
                    navigatePosition
                )
            }
        } else {
            requireView().findViewById<TextView>(R.id.navigate_to_start).hideView()
        }
        if (play != null) {
            // Every branch sets all four views explicitly, so a later load with a new state leaves
            // no stale button showing. Each load also replaces the click listeners, so they
            // capture the latest quest and play.
            when (play.state) {
                QuestPlay.QuestState.NOT_STARTED -> {
                    requireView().findViewById<ImageView>(R.id.reset_quest_button).hideView()
                    requireView().findViewById<MaterialButton>(R.id.start_game).showView()
                    requireView().findViewById<MaterialButton>(R.id.continue_game).hideView()
                    requireView().findViewById<LinearLayout>(R.id.quest_finished_layout).hideView()
                    requireView().findViewById<MaterialButton>(R.id.start_game).onClick {
                        // The game opens only if the fragment has arguments, yet it passes a new
                        // bundle that holds just the quest id.
                        arguments?.let {
                            val args = Bundle().putQuestId(
                                questWithPlay.first.id
                            )
                            context.startWithBundle(args, QuestGameActivity::class.java)
                        }
                    }
                }
                QuestPlay.QuestState.STARTED -> {
                    requireView().findViewById<ImageView>(R.id.reset_quest_button).showView()
                    requireView().findViewById<MaterialButton>(R.id.start_game).hideView()
                    requireView().findViewById<MaterialButton>(R.id.continue_game).showView()
                    requireView().findViewById<LinearLayout>(R.id.quest_finished_layout).hideView()
                    // A started quest opens the same game activity as a new one, using only the
                    // quest id.
                    requireView().findViewById<MaterialButton>(R.id.continue_game).onClick {
                        arguments?.let {
                            val args = Bundle().putQuestId(
                                questWithPlay.first.id
                            )
                            context.startWithBundle(args, QuestGameActivity::class.java)
                        }
                    }
                    requireView().findViewById<ImageView>(R.id.reset_quest_button).onClick {
                        // The dialog learns which quest to reset from its arguments; what it does
                        // on confirm is set in onAttachFragment.
                        ResetQuestDialog().apply {
                            arguments = Bundle().apply {
                                putQuestId(questWithPlay.first.id)
                            }
                        }.show(childFragmentManager, resetDialog)
                    }
                }
                QuestPlay.QuestState.FINISHED -> {
                    requireView().findViewById<ImageView>(R.id.reset_quest_button).showView()
                    requireView().findViewById<MaterialButton>(R.id.start_game).hideView()
                    requireView().findViewById<MaterialButton>(R.id.continue_game).hideView()
                    requireView().findViewById<LinearLayout>(R.id.quest_finished_layout).showView()
                    requireView().findViewById<MaterialButton>(R.id.summary_button).onClick {
                        startSummaryActivity(questWithPlay.first.id)
                    }
                    requireView().findViewById<ImageView>(R.id.reset_quest_button).onClick {
                        ResetQuestDialog().apply {
                            arguments = Bundle().apply {
                                putQuestId(questWithPlay.first.id)
                            }
                        }.show(childFragmentManager, resetDialog)
                    }
                    requireView().findViewById<MaterialButton>(R.id.diploma_button).onClick {
                        // The diploma screen opens only when a password has been filled in;
                        // otherwise the button falls back to the summary screen.
                        if (QuestPasswordManager.isPasswordFilled(play.password)) {
                            val intent = Intent(context, QuestGetDiplomaActivity::class.java)
                            val args = Bundle().apply {
                                // Unlike the game and summary screens, the diploma screen receives
                                // the whole quest and play objects, not just the id.
                                putQuest(questWithPlay.first)
                                putQuestPlay(play)
                            }
                            intent.putExtras(args)
                            context.startWithDefaultAnimation(intent)
                        } else {
                            startSummaryActivity(questWithPlay.first.id)
                        }
                    }
                }
            }
        }

    }

    /**
     * Passes only the quest id; both the summary button and the diploma fallback use this method.
     */
    protected fun startSummaryActivity(questId: Int) {
        val bundle = Bundle()
        bundle.putQuestId(questId)
        context.startWithBundle(bundle, QuestSummaryActivity::class.java)
    }

    /**
     * Runs for every child fragment, including a dialog that childFragmentManager restores after
     * recreation, so the lambda, which is not saved with the dialog's state, is set again each
     * time. Whatever value the dialog passes goes straight to resetQuest.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        when (childFragment) {
            is ResetQuestDialog -> {
                childFragment.onResetClick = {
                    questViewModel.resetQuest(it)
                }
            }
        }
    }

}
