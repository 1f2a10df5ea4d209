/*
 * Shows a quest-completion diploma and lets the user share it as an image. The view model is
 * shared with the host activity. When the view state is restored, the fragment reads the quest id
 * from its arguments and observes view state, rendering title, name, score, points and time
 * whenever quest data is present. It then starts the view model. If no user name is stored, a
 * dialog asks for one and saves it. Sharing renders the root layout to a bitmap inside doAsync,
 * caches it, and shares the resulting uri inside uiThread.
 */
package pl.norririo.treespot.application_quest.screen.quest.diploma

import android.os.Bundle
import android.text.Html
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.afollestad.materialdialogs.GravityEnum
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.button.MaterialButton
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import pl.norririo.framework.core.extensions.saveToCache
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.treespot_quest_framework.extensions.getQuestId
import pl.norririo.library.android_utils_library.doAsync
import pl.norririo.library.android_utils_library.shareImage
import pl.norririo.library.android_utils_library.uiThread
import pl.norririo.library.mvvm.architecture.liveData.observeSkipNull
import pl.norririo.library.units_library.time.Second
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.library.view_utils_library.toBitmap
import pl.norririo.treespot.application_quest.R

class QuestGetDiplomaFragment : ArgumentProcessorFragment() {

    private val viewModel: QuestDiplomaViewModel by sharedViewModel()

    override val layoutId = R.layout.fragment_quiz_get_diploma

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // A missing arguments bundle or quest id falls back to 0, and that value still goes to
        // start and saveUserName.
        val questId = arguments?.getQuestId() ?: 0
        // The observer is bound to viewLifecycleOwner, and a view state with null questData
        // renders nothing.
        viewModel.viewStateLiveData.observeSkipNull(viewLifecycleOwner) { viewState ->
            viewState.questData?.apply {
                renderTitle(questTitle)
                renderUserName(questId, userName)
                renderResult(questUserPoints, questTotalPoints)
                renderTotalPoints(totalPoints)
                renderGameTime(gameTime)
            }
        }
        viewModel.start(questId)

        requireView().findViewById<MaterialButton>(R.id.share).onClick { shareDiploma(fileProviderAuthority) }
    }

    private fun renderGameTime(gameTime: Second) {
        requireView().findViewById<TextView>(R.id.total_time).text = gameTime.toString(Second.colonFormatter)
    }

    private fun renderUserName(questId: Int, userName: String) {
        when {
            // With an empty name a dialog asks for input instead. The entered text is saved
            // against questId and shown on the diploma, and cancelling the dialog finishes the
            // host activity.
            userName.isNotEmpty() -> requireView().findViewById<TextView>(R.id.diploma_name).text = userName
            else -> MaterialDialog.Builder(requireContext())
                .input("", "", false) { _, text ->
                    viewModel.saveUserName(text.toString(), questId)
                    requireView().findViewById<TextView>(R.id.diploma_name).text = text.toString()
                }
                .title(getString(R.string.congratulations))
                .content(getString(R.string.msg_quest_finished_enter_name_get_diploma))
                .titleGravity(GravityEnum.CENTER)
                .cancelListener { activity?.finish() }
                .build()
                .show()
        }
    }

    private fun renderTitle(questName: String) {
        // The string resource is formatted with questName and then parsed as HTML, so markup is
        // rendered.
        requireView()
            .findViewById<TextView>(R.id.diploma_text)
            .text = Html.fromHtml(getString(R.string.for_finishing_game, questName))
    }

    private fun renderResult(userScore: Int, totalScore: Int) {
        // Shows the score as a fraction, for example 7 and 10 give "7/10".
        requireView()
            .findViewById<TextView>(R.id.result_text)
            .text = "$userScore/$totalScore"
    }

    private fun renderTotalPoints(totalPoints: Int) {
        requireView().findViewById<TextView>(R.id.total_score).text = totalPoints.toString()
    }

    private fun shareDiploma(fileProviderAuthority: String) {
        doAsync {
            // The root view is read inside the doAsync block and converted with
            // SHARE_RESOLUTION_RATIO.
            val bitmap = requireView().findViewById<ConstraintLayout>(R.id.root).toBitmap(SHARE_RESOLUTION_RATIO)
            val uri = bitmap.saveToCache(requireContext(), fileProviderAuthority)
            // The uri from saveToCache is asserted non-null before the share is started in
            // uiThread.
            uiThread { requireContext().shareImage(uri!!) }
        }
    }

    companion object {
        private const val SHARE_RESOLUTION_RATIO = 100f
    }

    /**
     * Authority string passed to saveToCache when the diploma image is cached.
     */
    private val fileProviderAuthority = "pl.norririo.treespot.powiat_namyslowski"

}
