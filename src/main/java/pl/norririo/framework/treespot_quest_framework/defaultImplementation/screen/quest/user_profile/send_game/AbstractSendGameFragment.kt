/*
 * Screen base that uploads finished quest games and reports the result. Once the view state is
 * restored, loadSubject drives load on the main thread. load checks the pending ids kept in
 * GamesPreferences. When a token exists, it starts the background service with the send task and
 * follows the service state through LoadServiceStateConsumer. With nothing pending, it reads
 * finished plays from the database and then calls onGameSend or shows the no-account view.
 * Subclasses supply the service class, the binder that switches views, and onGameSend.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.send_game

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

import org.koin.android.ext.android.inject

import pl.norririo.framework.core.extensions.putServiceTask
import pl.norririo.framework.core.staticFactories.IntentFactory
import pl.norririo.framework.core.taskSystem.TaskEmitter
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestPlaySqlBuilder
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayConverter
import pl.norririo.framework.treespot_quest_framework.extensions.putQuestId
import pl.norririo.framework.treespot_quest_framework.extensions.questId
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayRepository
import pl.norririo.framework.treespot_quest_framework.taskFactory.QuestTaskConstants
import pl.norririo.framework.treespot_quest_user_account.QuestUserData
import pl.norririo.library.userAccountLibrary.UserAccount
import pl.norririo.library.view_utils_library.onClick

abstract class AbstractSendGameFragment : ArgumentProcessorFragment() {

    private val userAccount: UserAccount<QuestUserData> by inject()

    override val layoutId: Int = R.layout.fragment_send_game

    internal var synchronizeError = false

    abstract val backgroundTaskServiceClass: Class<*>

    abstract val sendGameBinder: BaseSendGameBinder


    /**
     * Each item pushed here, and the initial startWith(true), runs load once; the Boolean value
     * itself is ignored.
     */
    private val loadSubject: PublishSubject<Boolean> = PublishSubject.create()

    private var serviceStateDisposable: Disposable? = null

    fun reload() {
        loadSubject.onNext(true)
    }

    /**
     * Subscribes once the view exists. startWith(true) triggers one load straight away, and
     * reload() runs load again by pushing into loadSubject while the view is subscribed.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        loadSubject
            .startWith(true)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ load() }, { throw it })
            .addTo(compositeDisposable)

        // Try again only restarts the service; it does not show progress or renew the state
        // subscription.
        requireView().findViewById<Button>(R.id.try_again).onClick {
            sendGame()
        }
    }

    private fun load() {
        // Zero stands for no single quest: shouldSend then checks for any pending game, and
        // sendGame leaves the quest id out of the bundle.
        val questId = arguments?.questId ?: 0
        if (shouldSend(questId != 0)) {
            if (userAccount.userSession.token.isNotEmpty()) {
                sendGame()

                sendGameBinder.showProgress()
                // Without this, each reload would add another state consumer, and every service
                // state would be handled once for each earlier load.
                serviceStateDisposable?.let { compositeDisposable.remove(it) }
                serviceStateDisposable = TaskEmitter.BackgroundTaskEmitter.observeServiceState
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(LoadServiceStateConsumer(this, questId))
                    .addTo(compositeDisposable)
            } else {
                sendGameBinder.showNoAccount()
            }
        } else {
            QuestPlayRepository(QuestDatabaseManager, QuestPlayConverter())
                .getAndConvertItems(
                    QuestPlaySqlBuilder()
                        .filterByFinished()
                        .buildSql()
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // Success shows for any result; only an empty list without a token shows
                        // the no-account view, and every other case calls onGameSend.
                        requireView().findViewById<TextView>(R.id.success).visibility = View.VISIBLE
                        if (it.isEmpty()) {
                            if (userAccount.userSession.token.isNotEmpty()) {
                                onGameSend()
                            } else {
                                sendGameBinder.showNoAccount()
                            }
                        } else {
                            onGameSend()
                        }
                    },
                    { throw it }
                )
                .addTo(compositeDisposable)
        }

    }

    /**
     * Pending ids are stored as strings, so quest 7 matches only the entry "7"; with no single
     * quest, any stored entry means something is left to send.
     */
    private fun shouldSend(oneGame: Boolean): Boolean {
        return with(GamesPreferences().loadGamesToSend()) {
            if (oneGame) {
                this.contains((arguments?.questId ?: 0).toString())
            } else {
                this.isNotEmpty()
            }
        }
    }

    abstract fun onGameSend()

    /**
     * Builds the service bundle with the send-quests task and, for a non-zero quest id, that id,
     * then starts backgroundTaskServiceClass with it. The result arrives through the service state
     * stream, not here.
     */
    private fun sendGame() {
        Bundle().apply {
            putServiceTask(QuestTaskConstants.SEND_QUESTS_TASK)
            arguments?.questId?.let {
                if (it != 0) {
                    putQuestId(it)
                }
            }
        }.also {
            requireContext().startService(
                IntentFactory.createWithBundle(
                    requireContext(),
                    backgroundTaskServiceClass,
                    it
                )
            )
        }
    }

}
