/*
 * Builds the quest intro screen: a ranking list, two horizontal quest carousels (all quests and
 * started quests), a profile panel for signed-in users or a sign-in prompt for guests, and buttons
 * that open other activities. All wiring happens when the view state is restored. View states from
 * the shared view model go to renderView, the ranking adapter and two BehaviorSubjects. Each
 * subject is combined with a location stream, so a quest list is recomputed and re-sorted by
 * distance whenever either the quests or the user's location changes. viewModel.start() is called
 * only after every observer and subject is in place.
 */
package pl.norririo.treespot.application_quest.screen.quest.intro

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.text.Html
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.LocationRequest
import com.google.android.material.appbar.AppBarLayout
import io.reactivex.BackpressureStrategy
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import kotlinx.android.synthetic.main.fragment_quest_intro.view.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import pl.norririo.framework.core.extensions.putVersion
import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core.extensions.toMilis
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.list.BaseViewHolderManager
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.list.BaseQuestViewHolder
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.extensions.putQuestId
import pl.norririo.library.android_utils_library.putTitle
import pl.norririo.library.lists.recyclerView.ScreenModelTag
import pl.norririo.library.lists.recyclerView.system.DifferentialListAdapter
import pl.norririo.library.location_provider_library.extensions.isTheSameLocation
import pl.norririo.library.location_provider_library.location.LastLocation
import pl.norririo.library.location_provider_library.location.LocationState
import pl.norririo.library.mvvm.architecture.liveData.observeSkipNull
import pl.norririo.library.view_utils_library.hideView
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.library.view_utils_library.setScale
import pl.norririo.library.view_utils_library.showView
import pl.norririo.treespot.application_quest.R
import pl.norririo.treespot.application_quest.screen.quest.detail.QuestDetailActivity
import pl.norririo.treespot.application_quest.screen.quest.list.QuestAutoNotifyAdapter
import pl.norririo.treespot.application_quest.screen.quest.list.QuestBinder
import pl.norririo.treespot.application_quest.screen.quest.list.QuestListActivity
import pl.norririo.treespot.application_quest.screen.quest.user_profile.UserProfileActivity
import pl.norririo.treespot.application_quest.screen.quest.user_profile.ranking.RankingActivity
import pl.norririo.treespot.application_quest.screen.quest.user_profile.ranking.RankingViewHolder
import pl.norririo.treespot.application_quest.screen.quest.user_profile.ranking.UserRanking
import pl.norririo.treespot.application_quest.screen.quest.user_profile.sign_in.SignInActivity
import pl.norririo.treespot.application_quest.screen.quest.user_profile.sign_up.SignUpActivity

class QuestIntroFragment : ArgumentProcessorFragment() {

    override val layoutId = R.layout.fragment_quest_intro

    /**
     * Obtained with Koin's sharedViewModel, so the instance is scoped to the hosting activity
     * rather than to this fragment.
     */
    private val viewModel by sharedViewModel<QuestIntroViewModel>()

    /**
     * Lazy, so the manager is built on first use. Its factory inflates a ranking row for each view
     * holder the ranking adapter asks for.
     */
    private val rankingViewHolderManager: BaseViewHolderManager<UserRanking> by lazy {
        BaseViewHolderManager<UserRanking> { parent ->
            val view = layoutInflater.inflate(R.layout.row_ranking, parent, false)
            RankingViewHolder(view)
        }
    }

    /**
     * Feeds the all-quests carousel. It is kept apart from startedQuestViewHolderManager, even
     * though the factory is identical, so each adapter owns its own manager.
     */
    private val questViewHolderManager: BaseViewHolderManager<Quest> by lazy {
        BaseViewHolderManager<Quest> { parent ->
            val view = layoutInflater.inflate(R.layout.row_intro_quest, parent, false)
            val binder = QuestBinder(view)
            BaseQuestViewHolder(view, binder)
        }
    }

    private val startedQuestViewHolderManager: BaseViewHolderManager<Quest> by lazy {
        BaseViewHolderManager<Quest> { parent ->
            val view = layoutInflater.inflate(R.layout.row_intro_quest, parent, false)
            val binder = QuestBinder(view)
            BaseQuestViewHolder(view, binder)
        }
    }


    /**
     * Sets up the whole screen: header scaling, adapters, location-aware quest streams, click
     * handlers, and finally the view model start.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Scales the header text between 75% and 100% as the app bar collapses
        requireView().app_bar_layout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, offset ->
            val scrolled = Math.abs(offset).toFloat()
            // Example: with totalScrollRange 200 and offset -100, scrolled is 100 and
            // expandedFraction is 0.5. That gives textScale 0.75 + 0.125 = 0.875. When the bar is
            // fully expanded (offset 0) the scale is 1.0.
            val expandedFraction = 1 - scrolled / appBarLayout.totalScrollRange

            val textScale = 0.75 + (expandedFraction * 0.25)
            requireView().outdoor_games_text.setScale(textScale.toFloat())

        })
        val adapterRank = DifferentialListAdapter<UserRanking>(rankingViewHolderManager)
        val adapterQuest = QuestAutoNotifyAdapter(questViewHolderManager)
        // Tapping a quest card opens QuestDetailActivity with the quest id and its name as the
        // title.
        adapterQuest.setOnViewClicked { _, _, quest ->
            context.startWithBundle(
                    Bundle()
                            .putQuestId(quest.id)
                            .putTitle(quest.name), QuestDetailActivity::class.java)
        }
        val adapterStartedQuest = QuestAutoNotifyAdapter(startedQuestViewHolderManager)
        adapterStartedQuest.setOnViewClicked { _, _, quest ->
            context.startWithBundle(
                    Bundle()
                            .putQuestId(quest.id)
                            .putTitle(quest.name), QuestDetailActivity::class.java)
        }

        requireView().players_list.layoutManager = LinearLayoutManager(context)
        requireView().players_list.adapter = adapterRank

        // Both quest lists scroll horizontally, while the ranking list above uses the default
        // vertical orientation.
        requireView().quests_list.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireView().quests_list.adapter = adapterQuest

        requireView().started_quests_list.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireView().started_quests_list.adapter = adapterStartedQuest

        // Balanced-power location updates with a fastest interval of 10 and a regular interval of
        // 30, each converted by toMilis.
        val locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY).setFastestInterval(10L.toMilis()).setInterval(30L.toMilis())

        // distinctUntilChanged drops fixes that isTheSameLocation treats as equal to the previous
        // one, so lists are not re-sorted for no movement. startWith emits the cached last
        // location first, so combineLatest can emit as soon as quests arrive instead of waiting
        // for a fresh fix.
        val locationObservable = observeUserLocation(locationRequest)
                .subscribeOn(Schedulers.computation())
                .distinctUntilChanged { t1, t2 -> t1.isTheSameLocation(t2) }
                .startWith(LastLocation.lastUserLocation)
        // The BehaviorSubjects bridge LiveData into Rx and keep the latest list. combineLatest
        // emits only after both the location stream and the subject have produced a value.
        val questsSubject = BehaviorSubject.create<List<Quest>>()
        val startedQuestsSubject = BehaviorSubject.create<List<Quest>>()
        // Bound to viewLifecycleOwner, so updates stop once the view is destroyed. The subjects
        // are fed before rendering, and the ranking is submitted as a fresh list copy.
        viewModel.viewStateLiveData.observeSkipNull(viewLifecycleOwner) { viewState ->
            questsSubject.onNext(viewState.quests)
            startedQuestsSubject.onNext(viewState.startedQuests)
            renderView(viewState)
            adapterRank.submitList(viewState.ranking.toMutableList())
        }
        adapterQuest.populateList(Observables.combineLatest(locationObservable, questsSubject)
                .map { locationStateToItems ->
                    val (locationState, items) = locationStateToItems
                    // Distances are recalculated only for a successful location state. Otherwise
                    // the quests keep their existing distance values and are still sorted by
                    // numberDistanceFromUser. Each result is paired with EMPTY_TAG, and BUFFER
                    // backpressure keeps every emission.
                    val quests = if (locationState is LocationState.Success) items.calculateDistance(locationState.location) else items
                    quests.sortedBy { it.numberDistanceFromUser }.toMutableList() to ScreenModelTag.EMPTY_TAG
                }.toFlowable(BackpressureStrategy.BUFFER)
                , requireView().quests_list)

        // Same pipeline as the all-quests list, applied to the started quests. Each combineLatest
        // subscribes to locationObservable on its own.
        adapterStartedQuest.populateList(Observables.combineLatest(locationObservable, startedQuestsSubject)
                .map { locationStateToItems ->
                    val (locationState, items) = locationStateToItems
                    val quests = if (locationState is LocationState.Success) items.calculateDistance(locationState.location) else items
                    quests.sortedBy { it.numberDistanceFromUser }.toMutableList() to ScreenModelTag.EMPTY_TAG
                }.toFlowable(BackpressureStrategy.BUFFER)
                , requireView().started_quests_list)
        // The ranking label and the podium both open RankingActivity.
        requireView().ranking.onClick {
            context.startWithDefaultAnimation(Intent(context, RankingActivity::class.java))
        }
        requireView().podium.onClick {
            context.startWithDefaultAnimation(Intent(context, RankingActivity::class.java))
        }
        requireView().all_started_quests.onClick {
            launchStartedQuests()
        }
        requireView().more_started_quests_arrow.onClick {
            launchStartedQuests()
        }
        requireView().all_quests.onClick {
            context.startWithDefaultAnimation(Intent(context, QuestListActivity::class.java))
        }
        requireView().more_quests_arrow.onClick {
            context.startWithDefaultAnimation(Intent(context, QuestListActivity::class.java))
        }
        requireView().sign_up.onClick {
            context.startWithDefaultAnimation(Intent(context, SignUpActivity::class.java))
        }
        requireView().sign_in.onClick {
            context.startWithDefaultAnimation(Intent(context, SignInActivity::class.java))
        }
        requireView().sign_in_top_button.onClick {
            context.startWithDefaultAnimation(Intent(context, SignInActivity::class.java))
        }
        requireView().user_profile_top_button.onClick {
            context.startWithDefaultAnimation(Intent(context, UserProfileActivity::class.java))
        }
        requireView().profile_icon.onClick {
            context.startWithDefaultAnimation(Intent(context, UserProfileActivity::class.java))
        }
        requireView().my_profile.onClick {
            context.startWithDefaultAnimation(Intent(context, UserProfileActivity::class.java))
        }

        // Called last, after the adapters, subjects and LiveData observer are registered.
        viewModel.start()
    }

    /**
     * Opens QuestListActivity with a bundle marked through putVersion with
     * QuestListActivity.startedQuests. The plain "all quests" launches carry no extras at all.
     */
    private fun launchStartedQuests() {
        val intent = Intent(context, QuestListActivity::class.java)
        val bundle = Bundle()
        bundle.putVersion(QuestListActivity.startedQuests)
        intent.putExtras(bundle)
        context.startWithDefaultAnimation(intent)
    }

    /**
     * Only toggles views and fills in text from the given state. It is called for every state
     * emitted by the view model.
     */
    private fun renderView(viewState: QuestIntroViewState) {
        if (viewState.isLoadingRanking) {
            requireView().ranking_loading.showView()
            requireView().ranking.hideView()
            requireView().ranking_arrow.hideView()
        } else {
            requireView().ranking_loading.hideView()
            requireView().ranking.showView()
            requireView().ranking_arrow.showView()
        }

        // Runs after the loading check, so an error overrides it. For example, with
        // isLoadingRanking and showRankingError both true, the spinner, ranking and arrow all end
        // up hidden, along with the header text.
        if (viewState.showRankingError) {
            requireView().best_players_text.hideView()
            requireView().ranking_loading.hideView()
            requireView().ranking.hideView()
            requireView().ranking_arrow.hideView()
        } else {
            requireView().best_players_text.showView()
        }

        // An empty started-quests list hides the whole "continue game" section: header, link,
        // arrow, list and divider line.
        if (viewState.startedQuests.isEmpty()) {
            requireView().continue_game_text.hideView()
            requireView().all_started_quests.hideView()
            requireView().more_started_quests_arrow.hideView()
            requireView().started_quests_list.hideView()
            requireView().line_started_quests.hideView()
        } else {
            requireView().continue_game_text.showView()
            requireView().all_started_quests.showView()
            requireView().more_started_quests_arrow.showView()
            requireView().started_quests_list.showView()
            requireView().line_started_quests.showView()
        }

        // If the user is signed in but userInfo is null, the guest layout is hidden and the
        // profile button is shown. The visibility of user_profile_layout is left unchanged in that
        // case.
        if (viewState.isUserSignedIn) {
            requireView().not_logged_layout.hideView()
            requireView().sign_in_top_button.hideView()
            requireView().user_profile_top_button.showView()
            viewState.userInfo?.let {
                requireView().user_profile_layout.showView()
                // The points count selects the plural form of the games_size text.
                requireView().points_text.text = requireContext().resources.getQuantityText(R.plurals.games_size, it.points)
                requireView().points_progress.progress = it.progress
                requireView().level.text = it.level.toString()
                requireView().points.text = it.points.toString()
                // A null missingPoints shows the max-level message. Example: with missingPoints 40
                // and level 3, the msg_missing_points plural for 40 is formatted with "40" and "4"
                // and then parsed as HTML.
                if (it.missingPoints != null)
                    requireView().next_level_text.text = Html.fromHtml(requireContext().resources.getQuantityString(R.plurals.msg_missing_points, it.missingPoints
                            ?: 0, it.missingPoints.toString(), (it.level + 1).toString()))
                else
                    requireView().next_level_text.text = getString(R.string.msg_max_level)

                // Copied to a local so the null check smart-casts it for the image load.
                val levelId = viewState.levelId
                if (levelId != null) {
                    requireView().level_img.showView()
                    BaseTreespotApplication.imageManager.loadQuestLevelPicture(levelId, requireView().level_img)
                } else {
                    requireView().level_img.hideView()
                }
            }
        } else {
            requireView().not_logged_layout.showView()
            requireView().sign_in_top_button.showView()
            requireView().user_profile_top_button.hideView()
            requireView().user_profile_layout.hideView()
        }
    }

    // Replaces quests whose distance from the given location changed with updated copies
    private fun List<Quest>.calculateDistance(location: Location): List<Quest> {
        // The loop iterates a snapshot while replacing elements of a separate mutable list by
        // index, so positions stay aligned and the receiver list is not modified.
        val readOnlyList = this.toList()
        val mutable = this.toMutableList()
        readOnlyList.forEachIndexed { index, quest ->
            val locationDistance = quest.calculateDistanceFromUser(location)
            // A copy is made only when the second value of the returned pair differs from
            // distanceFromUser. Otherwise the original quest object is kept as it is, and its
            // numberDistanceFromUser is not refreshed.
            if (locationDistance.second != quest.distanceFromUser) {
                val copy = quest.copy(distanceFromUser = locationDistance.second, numberDistanceFromUser = locationDistance.first).apply {
                    // Puts every entry of the original quest's customAttributes into the copy's
                    // customAttributes map, so the replacement keeps the same attributes.
                    quest.customAttributes.forEach { this.customAttributes[it.key] = it.value }
                }
                mutable[index] = copy
            }
        }
        return mutable
    }

}
