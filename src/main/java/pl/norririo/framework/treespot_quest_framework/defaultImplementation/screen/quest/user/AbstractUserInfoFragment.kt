/*
 * Shows the signed-in user's name and computed level. On view creation it subscribes to the view
 * model's level emitter; each emission triggers a fresh quest query, and the quests are paired
 * with the level list. On the main thread that pair goes through the linkBeforeQuestSummaryLoaded
 * hook and then to onQuestSummaryLoaded, which binds the counted level. Each resume pushes a new
 * level query, and the emitter then feeds this chain. Since onViewCreated runs before onResume,
 * the subscription is already in place for the first load. Separately, the session LiveData sets
 * the name or the guest label.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user

import android.os.Bundle
import android.view.View
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Observables
import org.koin.android.ext.android.inject
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.binder.BaseUserInfoBinder
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.levels.LevelUtils
import pl.norririo.framework.treespot_quest_framework.entities.QuestLevel
import pl.norririo.framework.treespot_quest_user_account.QuestUserData
import pl.norririo.library.mvvm.architecture.liveData.observeSkipNull
import pl.norririo.library.state.ResponseState
import pl.norririo.library.userAccountLibrary.UserAccount
import pl.norririo.library.userAccountLibrary.UserSession

abstract class AbstractUserInfoFragment : ArgumentProcessorFragment() {

    abstract val userViewModel: AbstractUserViewModel
    private val userAccount: UserAccount<QuestUserData> by inject()

    abstract val questUserInfoBinder: BaseUserInfoBinder

    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes the level whenever the user comes back to this
        // screen.
        loadLevels()
    }

    fun loadLevels() {
        // The method is public and may be called while the fragment is detached; the guard skips
        // loading then.
        if (isAdded) {
            userViewModel.loadQuestLevels()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        compositeDisposable.add(
            userViewModel.questLevelListModelEmitter
                .flatMap {
                    // A null Single from loadQuests is treated as an empty quest list.
                    val observable: Observable<List<QuestStateInfo>> = (userViewModel.loadQuests()?.toObservable()
                        ?: Observable.just(emptyList()))
                    // Any state other than Loaded is paired with an empty level list, so
                    // onQuestSummaryLoaded still runs with no levels.
                    if (it is ListScreenModel.Loaded) {
                        // Both sources emit one value each, so every level emission yields exactly
                        // one pair, once the quest query finishes.
                        Observables.combineLatest(observable, Observable.just(it.data))
                    } else {
                        Observables.combineLatest(observable, Observable.just(emptyList()))
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .map { questLevelListModel ->
                    linkBeforeQuestSummaryLoaded(questLevelListModel)
                }
                .subscribe({
                    onQuestSummaryLoaded(it)
                }, {
                    // In RxJava an error ends this subscription, so level emissions after a
                    // failure are no longer handled.
                    onLinkBeforeQuestSummaryLoadedError(it)
                })
        )

        // The observer is tied to viewLifecycleOwner, so it stops when the view is destroyed.
        userAccount.userSessionLiveData.observeSkipNull(viewLifecycleOwner) {
            if (it is UserSession.OnSignedIn) {
                questUserInfoBinder.bindUserName(it.userData.login)
            } else if (it is UserSession.OnSignedOut) {
                questUserInfoBinder.bindUserName(getString(R.string.guest))
            }
        }

    }

    /**
     * When countLevel returns null nothing is bound, and the previously shown level stays on
     * screen.
     */
    open fun onQuestSummaryLoaded(questInfo: Pair<List<QuestStateInfo>, List<QuestLevel>>) {
        val (passedQuestList, questLevelList) = questInfo

        //count level
        LevelUtils.countLevel(
            passedQuestList,
            questLevelList,
        )?.let {
            questUserInfoBinder.bindLevel(it)
        }

    }

    open fun onLinkBeforeQuestSummaryLoadedError(throwable: Throwable) {
        forceActivityState(ResponseState.FAILURE(throwable.localizedMessage))
    }

    /**
     * This identity hook runs on the main thread and lets subclasses alter the pair before it
     * reaches onQuestSummaryLoaded.
     */
    open fun linkBeforeQuestSummaryLoaded(questInfo: Pair<List<QuestStateInfo>, List<QuestLevel>>): Pair<List<QuestStateInfo>, List<QuestLevel>> {
        return questInfo
    }

}
