/*
 * Gathers the intro screen's data from the item database on an IO coroutine and posts it as one
 * IntroViewState: recommended places, trips, a panorama count, region articles, recent articles
 * and audio places. doStart loads it once, and loadItems reloads it as task service states arrive.
 * The same view state holds a play state for each audio place. Clicks move an item through INIT,
 * PLAYING and PAUSE and post Start, Pause or Resume events for the player, setAudioState feeds the
 * player's progress back in, and resetAudio returns every item to INIT.
 */
package pl.norririo.treespot.powiat_namyslowski.intro

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.launch
import pl.norririo.coroutinedispatchers.DispatcherProvider
import pl.norririo.framework.core.taskSystem.TaskServiceObserver
import pl.norririo.framework.core.taskSystem.TaskServiceState
import pl.norririo.framework.core_database.types.MultimediaType
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.converters.SimpleItemConverter
import pl.norririo.framework.treespot_framework.converters.SimpleTripConverter
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.library.audio_manager_library.manager.AudioguideManager
import pl.norririo.library.lifecycledObject.LifecycledObject
import pl.norririo.library.mvvm.architecture.liveData.postEvent
import pl.norririo.library.mvvm.architecture.viewModel.CoroutineViewModel
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sorter.SortOption
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql
import pl.norririo.library.units_library.time.Millisecond
import pl.norririo.treespot.application_basic.audio.model.AudioFile
import pl.norririo.treespot.application_basic.screen.article.ArticleItemConverter
import pl.norririo.treespot.application_core.AppConstants

/**
 * taskServiceObserver supplies the service states that drive reloads, and audioGuideManager
 * supplies the audio places.
 */
class IntroViewModel(
    private val taskServiceObserver: TaskServiceObserver,
    private val audioGuideManager: AudioguideManager
) : CoroutineViewModel() {

    /**
     * Shared by the queries that read plain SimpleItem rows. Trips and articles build their own
     * repositories with other converters.
     */
    private val itemRepository: ItemRepository<SimpleItem> =
        ItemRepository(SimpleItemConverter())

    /**
     * Besides feeding the screen, its current value is the base every update copies from, so
     * fields an update does not touch keep their last values.
     */
    private val mutableViewStateData = MutableLiveData<IntroViewState>()
    val newItemsData: LiveData<IntroViewState> = mutableViewStateData

    /**
     * Audio events go out through postEvent wrapped in LifecycledObject, apart from the view
     * state.
     */
    private val mutableEventAudioData = MutableLiveData<LifecycledObject<AudioState>>()
    val eventAudioData: LiveData<LifecycledObject<AudioState>> = mutableEventAudioData

    /**
     * Limits how many reloads a stream of service states triggers. It is set after a reload and
     * cleared only by loadItems or by a later non-database WORKING state.
     */
    private var databaseChecked = false
    /**
     * While set, setAudioState ignores progress updates. Clicks and resets set it for the length
     * of their own list change.
     */
    private var blocked = false

    /**
     * Loads once on start, whatever state the task service is in.
     */
    override fun doStart() {
        checkNewItems()
    }

    fun loadItems() {
        // Cleared so the first suitable state after this call reloads again.
        databaseChecked = false
        launch(DispatcherProvider.IO) {
            taskServiceObserver.observeService {
                when (it) {
                    is TaskServiceState.WORKING -> {
                        // A WORKING state whose service has a database task causes no reload and
                        // leaves the flag as it is.
                        if (!TaskServiceObserver.checkIfServiceHasDatabaseTask(it)) {
                            // Worked example: three WORKING states in a row without a database
                            // task reload on the first, clear the flag on the second and reload on
                            // the third.
                            if (!databaseChecked) {
                                checkNewItems()
                                databaseChecked = true
                            } else {
                                if (databaseChecked) {
                                    databaseChecked = false
                                }
                            }
                        }
                    }

                    // IDLE reloads only if the flag is clear and never clears it, so several IDLE
                    // states in a row reload just once.
                    TaskServiceState.IDLE -> {
                        if (!databaseChecked) {
                            checkNewItems()
                            databaseChecked = true
                        }
                    }

                    is TaskServiceState.ERROR -> {

                    }
                }
            }
        }
    }

    /**
     * All six queries run one after another on the IO dispatcher, and the result goes out with
     * postValue because this is not the main thread. The audio places are rebuilt from the
     * repository, so the play states held in the current list are not copied into the new items.
     */
    private fun checkNewItems() {
        launch(DispatcherProvider.IO) {
            mutableViewStateData.postValue(
                getLastState().copy(
                    recommendedPlaces = loadRecommendedPlaces(),
                    trips = loadTrips(),
                    panoramasSize = loadPanoramasSize(),
                    regionSecretsItems = loadRegionSecrets(),
                    articles = loadArticles(),
                    audioPlaces = audioGuideManager.audioTripRepository.getAudioPlaces()
                        .map { audioPlace ->
                            AudioItem(
                                audioPlace.name,
                                audioPlace.latitude,
                                audioPlace.longitude,
                                audioPlace.uri,
                                audioPlace.resourceId,
                                audioPlace.itemId
                            )
                        }
                )
            )
        }
    }

    /**
     * Falls back to a fresh default IntroViewState while no value has been set yet, for example
     * before the first posted load lands.
     */
    private fun getLastState() = mutableViewStateData.value ?: IntroViewState()

    private fun loadRecommendedPlaces(): List<SimpleItem> {
        // Places flagged as recommended (value 1), joined with their city and with whether they
        // have a panorama.
        val sql: RawSql = ItemSqlBuilder().withSimple().withCity()
            .withHasMultimediaType(MultimediaType.PANORAMA)
            .withRecommended()
            .filterByType { FilterOption.EQ(it, CategoryType.PLACE) }
            .filterByRecommended { FilterOption.EQ(it, 1) }
            .buildSql()
        return itemRepository.simpleGetAndConvertItems(sql)
    }

    private fun loadTrips(): List<SimpleTrip> {
        // Every TRIP item with its trip attributes, converted through SimpleTripConverter.
        val sql: RawSql = ItemSqlBuilder().withSimple().withTripAttributes()
            .filterByType { FilterOption.EQ(it, CategoryType.TRIP) }
            .buildSql()
        val repository: ItemRepository<SimpleTrip> =
            ItemRepository(SimpleTripConverter())
        return repository.simpleGetAndConvertItems(sql)
    }

    private fun loadPanoramasSize(): Int {
        val sql: RawSql = ItemSqlBuilder()
            .withHasMultimediaType(MultimediaType.PANORAMA)
            .filterByMultimediaType { FilterOption.EQ(it, MultimediaType.PANORAMA) }
            .buildSql()
        // The count is taken by converting all matching rows and reading the list size.
        return itemRepository.simpleGetAndConvertItems(sql).size
    }

    private fun loadRegionSecrets(): List<SimpleItem> {
        // Only articles under the about-region main category, highest weight first, with name breaking ties.
        val sql: RawSql = ItemSqlBuilder()
            .withSimple().withWeight()
            .filterByMainCategoryId { FilterOption.EQ(it, AppConstants.ABOUT_REGION) }
            .filterByType { FilterOption.EQ(it, CategoryType.ARTICLE) }
            .sortByWeight { SortOption.DESC(it) }
            .sortByName { SortOption.ASC(it) }
            .buildSql()
        return itemRepository.simpleGetAndConvertItems(sql)
    }

    private fun loadArticles(): List<SimpleItem> {
        // Articles outside the about-region category, heaviest weight first, with the row count
        // set by withLimitAndOffset(3). ArticleItemConverter reads the added date requested here
        // as well.
        val sql: RawSql = ItemSqlBuilder().withSimple().withDateAdd().withWeight()
            .filterByMainCategoryId { FilterOption.NEQ(it, AppConstants.ABOUT_REGION) }
            .filterByType { FilterOption.EQ(it, CategoryType.ARTICLE) }
            .withLimitAndOffset(3)
            .sortByWeight {
                SortOption.DESC(it)
            }
            .buildSql()
        return ItemRepository<SimpleItem>(ArticleItemConverter()).simpleGetAndConvertItems(
            sql
        )
    }

    /**
     * Looks the item up by itemId; an unknown id changes nothing. INIT loads the file and starts
     * it from zero, PLAYING pauses it, and PAUSE resumes it. Both of the last two keep the times,
     * so an item paused at 30000 of 90000 ms resumes as PLAYING(30000, 90000).
     */
    fun onAudioItemPlayClicked(itemId: Int) {
        blocked = true
        val lastPlaces = getLastState().audioPlaces

        lastPlaces.find { it.itemId == itemId }?.let { audioItem ->

            when (val playState = audioItem.playState) {
                PlayState.INIT -> {
                    try {
                        // A null uri throws here and is caught below like a failed load. The play
                        // state changes only after loading succeeds, so a failure leaves the list
                        // as it was.
                        val audioFile = AudioFile.loadAudio(audioItem.uri!!)
                        setAudioListPlayState(
                            newPlayState = PlayState.PLAYING(Millisecond(0), Millisecond(0)),
                            lastPlaces = lastPlaces,
                            audioItem
                        )
                        postEvent(
                            mutableEventAudioData,
                            AudioState.Start(audioFile)
                        )
                    } catch (e: Throwable) {
                        // an audio file that fails to load is not played
                    }
                }

                is PlayState.PLAYING -> {
                    setAudioListPlayState(
                        newPlayState = PlayState.PAUSE(playState.progressTime, playState.totalTime),
                        lastPlaces = lastPlaces,
                        audioItem
                    )
                    postEvent(mutableEventAudioData, AudioState.Pause)
                }

                is PlayState.PAUSE -> {
                    setAudioListPlayState(
                        newPlayState = PlayState.PLAYING(playState.progressTime, playState.totalTime),
                        lastPlaces = lastPlaces,
                        audioItem
                    )
                    postEvent(mutableEventAudioData, AudioState.Resume)
                }
            }
        }
        blocked = false
    }

    /**
     * Called with the player's progress. It swaps in the new times but keeps the current kind, so
     * a paused item stays paused. If every item is in INIT, nothing changes.
     */
    fun setAudioState(progressTime: Millisecond, totalTime: Millisecond) {
        if (!blocked) {
            val lastPlaces = getLastState().audioPlaces
            // setAudioListPlayState leaves at most one item outside INIT, so the first non-INIT
            // item is the one being played or paused.
            lastPlaces.find { it.playState != PlayState.INIT }.also { audioItem ->
                if (audioItem != null) {
                    if (audioItem.playState is PlayState.PLAYING) {
                        setAudioListPlayState(
                            newPlayState = PlayState.PLAYING(progressTime, totalTime),
                            lastPlaces,
                            audioItem
                        )
                    } else {
                        setAudioListPlayState(
                            newPlayState = PlayState.PAUSE(progressTime, totalTime),
                            lastPlaces,
                            audioItem
                        )
                    }
                }
            }
        }
    }

    /**
     * Clears every play state at once, whichever item was active.
     */
    fun resetAudio() {
        blocked = true
        val lastPlaces = getLastState().audioPlaces
        // Every item goes back to INIT, and Pause is posted so the player stops too. Set at once on
        // the main thread, so a progress tick right after reads it.
        mutableViewStateData.value = getLastState().copy(
            audioPlaces = lastPlaces.map {
                it.copy(playState = PlayState.INIT)
            }
        )
        postEvent(mutableEventAudioData, AudioState.Pause)
        blocked = false
    }

    /**
     * Matching is by itemId, so every entry that shares the clicked id gets newPlayState.
     */
    private fun setAudioListPlayState(
        newPlayState: PlayState,
        lastPlaces: List<AudioItem>,
        audioItem: AudioItem
    ) {
        // Only the clicked item gets the new state; all others are reset to INIT. Set at once on
        // the main thread, as clicks and progress ticks come there, so the next one reads it.
        mutableViewStateData.value = getLastState().copy(
            audioPlaces = lastPlaces.map {
                if (it.itemId == audioItem.itemId) {
                    it.copy(playState = newPlayState)
                } else {
                    it.copy(playState = PlayState.INIT)
                }
            }
        )
    }
}
