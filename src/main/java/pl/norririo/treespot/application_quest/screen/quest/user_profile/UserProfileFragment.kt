/*
 * Shows a user's quest profile: an initial in a coloured circle, the name, points, ranking place,
 * current level with its picture, progress to the next level and game totals, plus retry and
 * sign-out controls. Once the view state is restored, the fragment picks a circle colour,
 * subscribes to the view model's view state, wires the click handlers and calls start. Each
 * emitted state is then drawn in full by renderView. The view model is shared with the host
 * activity, so the stored circle colour outlives the fragment's view.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.google.android.material.button.MaterialButton

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.library.mvvm.architecture.liveData.observeSkipNull
import pl.norririo.library.units_library.time.Second
import pl.norririo.library.view_utils_library.hideView
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.library.view_utils_library.showView
import pl.norririo.treespot.application_quest.R
import pl.norririo.treespot.application_quest.screen.quest.level.QuestLevelListActivity

class UserProfileFragment : ArgumentProcessorFragment() {

    /**
     * Koin's sharedViewModel scopes this view model to the host activity, so fields such as
     * circleBgColor persist while the activity lives.
     */
    private val viewModel: UserProfileViewModel by sharedViewModel()

    override val layoutId: Int
        get() = R.layout.fragment_user_profile

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // A new colour is drawn when there is no saved state or when none has been stored yet,
        // with 0 meaning unset. After recreation with saved state, the earlier colour is reused,
        // so the circle does not change colour on rotation.
        if (savedInstanceState == null || viewModel.circleBgColor == 0) {
            viewModel.circleBgColor = listOf(
                R.color.ranking_1, R.color.ranking_2, R.color.ranking_3, R.color.ranking_4, R.color.ranking_5
            ).random()
        }
        requireView().apply {
            findViewById<TextView>(R.id.circle_letter).apply {
                // Only the circle's background is tinted here. Its letter is filled in later by
                // renderView.
                backgroundTintList = ColorStateList.valueOf(BaseTreespotApplication.getColor(viewModel.circleBgColor))
            }
            // Observing with viewLifecycleOwner ties the subscription to this view, so it ends
            // when the view is destroyed.
            viewModel.viewStateLiveData.observeSkipNull(viewLifecycleOwner, ::renderView)
            findViewById<TextView>(R.id.see_levels).onClick {
                val context = this@UserProfileFragment.context
                context.startWithDefaultAnimation(
                    Intent(
                        context, QuestLevelListActivity::class.java
                    )
                )
            }
            // The icon and the text do the same thing. Each calls signOut before closing the host
            // activity.
            findViewById<ImageView>(R.id.log_out_icon).onClick {
                viewModel.signOut()
                finishActivity()
            }
            findViewById<TextView>(R.id.log_out_text).onClick {
                viewModel.signOut()
                finishActivity()
            }
            // The retry button calls load rather than start.
            findViewById<MaterialButton>(R.id.try_again).onClick {
                viewModel.load()
            }
        }
        // start runs only after the observer and the click handlers are in place.
        viewModel.start()
    }

    /**
     * Each widget is set from the single given state. Every flag both shows and hides, so a state
     * that clears an error or loading flag restores the layout.
     */
    private fun renderView(viewState: UserProfileViewState) {
        requireView().apply {
            val progress: ProgressBar = findViewById(R.id.progress)
            if (viewState.isLoading) {
                progress.showView()
            } else {
                progress.hideView()
            }
            val errorMask: View = findViewById(R.id.error_mask)
            val infoText: TextView = findViewById(R.id.info_text)
            val tryAgain: MaterialButton = findViewById(R.id.try_again)
            if (viewState.showError) {
                errorMask.showView()
                infoText.showView()
                tryAgain.showView()
            } else {
                errorMask.hideView()
                infoText.hideView()
                tryAgain.hideView()
            }
            // The circle shows the name's first character, so "Ola" gives "O". A null or empty
            // name hides both the circle and the name.
            if (!viewState.userName.isNullOrEmpty()) {
                val circleLetterTextView: TextView = findViewById(R.id.circle_letter)
                val userNameTextView: TextView = findViewById(R.id.user_name)
                circleLetterTextView.showView()
                userNameTextView.showView()
                circleLetterTextView.text = viewState.userName.first().toString()
                userNameTextView.text = viewState.userName
            } else {
                val circleLetterTextView: TextView = findViewById(R.id.circle_letter)
                val userNameTextView: TextView = findViewById(R.id.user_name)
                circleLetterTextView.hideView()
                userNameTextView.hideView()
            }
            val userPoints: TextView = findViewById(R.id.user_points)
            userPoints.text = viewState.points.toString()
            // A null ranking is shown as "-" instead of a number.
            var ranking = "-"
            viewState.ranking?.let {
                ranking = it.toString()
            }
            val placeInRanking: TextView = findViewById(R.id.place_in_ranking)
            placeInRanking.text = ranking
            val levelName: TextView = findViewById(R.id.level_name)
            levelName.text = viewState.levelName
            // The level picture is loaded by levelId into the image_level view.
            BaseTreespotApplication.imageManager.loadQuestLevelPicture(
                viewState.levelId, findViewById(R.id.image_level)
            )
            // missingPoints both selects the plural form and fills the first placeholder, so 1
            // picks the English "one" form. The result is parsed as HTML. A null value means there
            // is no next level, and the max-level message is shown instead.
            viewState.missingPoints?.let { missingPoints ->
                findViewById<TextView>(R.id.next_level_text).apply {
                    text = Html.fromHtml(
                        requireContext().resources.getQuantityString(
                            R.plurals.msg_missing_points, missingPoints, missingPoints.toString(),
                            viewState.nextLevelName
                        )
                    )
                }
            } ?: let {
                findViewById<TextView>(R.id.next_level_text).apply {
                    text = getString(R.string.msg_max_level)
                }
            }
            findViewById<TextView>(R.id.finished_games).apply {
                text = viewState.finishedGames.toString()
            }
            // A missing game time is shown as zero through the same minute formatter.
            val gameTime = viewState.gameTime ?: Second(0L)
            findViewById<TextView>(R.id.total_time).apply {
                text = gameTime.toString(Second.textMinuteFormatter)
            }
            findViewById<TextView>(R.id.solved_tasks).apply {
                text = viewState.solvedTasks.toString()
            }
            findViewById<TextView>(R.id.used_hints).apply {
                text = viewState.usedHints.toString()
            }
            findViewById<TextView>(R.id.discovered_passwords).apply {
                text = viewState.filledPasswords.toString()
            }
        }
    }
}
