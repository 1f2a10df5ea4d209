/*
 * Builds a home screen that combines a collapsing header animation, several recommendation lists,
 * a small audio-guide player and navigation shortcuts. All of the wiring happens in
 * onViewStateRestored. It starts the view model, forwards media progress from the media manager
 * into the view model, and turns the view model's audio events into media manager commands.
 * Recommended places and audio items are merged with the user's location through combineLatest, so
 * their distances are recalculated as the location changes. Trips, region secrets and articles are
 * assigned directly to their adapters, and audioDuration is the state shared between the media
 * updates and the seek bar callback.
 */
package pl.norririo.treespot.powiat_namyslowski.intro

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.Gravity

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import com.google.android.gms.location.LocationRequest
import com.google.android.material.appbar.AppBarLayout

import github.com.coneey.rxaudiomanager.MediaManagerFactory
import github.com.coneey.rxaudiomanager.mediaListener.MediaInfo
import github.com.coneey.rxaudiomanager.mediaListener.MediaState
import github.com.coneey.rxaudiomanager.simpleMediaManager.SimpleMediaManager

import io.reactivex.BackpressureStrategy
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import kotlinx.android.synthetic.main.fragment_intro.*

import kotlin.math.abs

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

import pl.norririo.framework.core.extensions.putTask
import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core.extensions.toMilis
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.extensions.putItemId
import pl.norririo.framework.core_treespot_framework.extensions.toDistanceStringFormat
import pl.norririo.framework.core_treespot_framework.extensions.toLatLngAlt
import pl.norririo.framework.core_treespot_framework.list.BaseViewHolderManager
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.ItemAutoNotifyAdapter
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.viewHolder.BaseTripViewHolder
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.framework.treespot_framework.extensions.putCategoryType
import pl.norririo.framework.treespot_framework.extensions.startWithItemId
import pl.norririo.framework.treespot_framework.navigationDrawer.TreespotTags
import pl.norririo.framework.treespot_framework.taskFactories.ItemListTaskFactory
import pl.norririo.framework.treespot_framework.taskFactories.RouterMapTaskFactory
import pl.norririo.library.latlngalt.latLngAlt.BaseLatLngAlt
import pl.norririo.library.lists.recyclerView.ScreenModelTag
import pl.norririo.library.lists.recyclerView.normal.MultiViewRecyclerAdapter
import pl.norririo.library.location_provider_library.extensions.isTheSameLocation
import pl.norririo.library.location_provider_library.location.LastLocation
import pl.norririo.library.location_provider_library.location.LocationState
import pl.norririo.library.mvvm.architecture.liveData.observeEvent
import pl.norririo.library.mvvm.architecture.liveData.observeSkipNull
import pl.norririo.library.units_library.time.Millisecond
import pl.norririo.library.view_utils_library.dip
import pl.norririo.library.view_utils_library.longToast
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.library.view_utils_library.setScale
import pl.norririo.treespot.application_audioguide.AudioGuideSettings
import pl.norririo.treespot.application_basic.audio.model.AudioFile
import pl.norririo.treespot.application_basic.screen.article.ArticleListActivity
import pl.norririo.treespot.application_basic.screen.article.ArticleViewHolder
import pl.norririo.treespot.application_basic.screen.article.about_region.AboutRegionDetailActivity
import pl.norririo.treespot.application_basic.screen.article.detail.ArticleDetailActivity
import pl.norririo.treespot.application_basic.screen.panorama.list.PanoramaListActivity
import pl.norririo.treespot.application_basic.screen.place.detail.ItemDetailActivity
import pl.norririo.treespot.application_basic.screen.place.placeList.PlaceViewHolder
import pl.norririo.treespot.application_basic.screen.trip.detail.TripDetailActivity
import pl.norririo.treespot.application_core.AppConstants
import pl.norririo.treespot.powiat_namyslowski.R

/**
 * Home screen fragment whose view model comes from Koin's sharedViewModel, so it is scoped to the
 * host activity rather than to this fragment.
 */
class IntroFragment : ArgumentProcessorFragment() {

    override val layoutId = R.layout.fragment_intro
    private val introViewModel: IntroViewModel by sharedViewModel()

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        introViewModel.start()

        // Shrinks the header guidelines and titles while the app bar collapses
        app_bar_layout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val max = appBarLayout.totalScrollRange
            // The offset is zero when the bar is fully expanded and grows in magnitude as it
            // collapses, so percent runs from 0 (expanded) to 1 (collapsed).
            val scroll = abs(verticalOffset)
            val percent = scroll.toFloat() / max
            val invertPercent =  1 - percent
            // The start margin goes from 120dp when expanded to 80dp when collapsed, and the
            // bottom margin goes from 80dp to 10dp. For example, at half collapse invertPercent is
            // 0.5, which gives 80+20=100dp and 10+35=45dp.
            val rawMarginStart : Float = dip(80) + dip(40) * invertPercent
            val rawMarginBottom : Float = dip(10) + dip(70) * invertPercent
            guideline_intro.guidelineBegin = rawMarginStart.toInt()
            guideline2.guidelineBegin = rawMarginBottom.toInt()

            // Below half expansion the guide label shrinks to a tenth of invertPercent, so at 0.4
            // it is scaled to 0.04 and at 0.6 to 0.6, which makes it nearly vanish once the bar
            // passes halfway.
            val mobileGuideInvertPercent = if (invertPercent < 0.5) invertPercent * 0.1f else invertPercent
            // The title never shrinks below 60%: its scale is 1.0 when expanded and 0.6 when
            // collapsed.
            val appTitleInvertPercent = invertPercent * 0.4 + 0.6
            mobile_guide.setScale(mobileGuideInvertPercent)
            app_title.setScale(appTitleInvertPercent.toFloat())
        })

        // Only RUNNING and ERROR updates are acted on. Stream errors are swallowed, and the
        // subscription is released through compositeDisposable together with the fragment's other
        // subscriptions.
        mediaManager.mediaInfoObservable.subscribe({ mediaInfo : MediaInfo ->
            if (mediaInfo.state == MediaState.RUNNING) {
                // The length is stored here so the seek bar callback in prepareAudioList can turn
                // a percentage into milliseconds.
                audioDuration = mediaInfo.duration
                introViewModel.setAudioState(Millisecond(mediaInfo.currentTimeMilis), Millisecond(mediaInfo.duration))
            }
            if (mediaInfo.state == MediaState.ERROR) {
                longToast(getString(R.string.error_occurred))
                introViewModel.resetAudio()
            }
        }, {
            // ignore
        }).addTo(compositeDisposable)

        // A Start event picks the loader by source kind, a URL being streamed and a File being
        // read from internal storage, and then starts playback. Pause and Resume are passed
        // straight to the media manager.
        introViewModel.eventAudioData.observeEvent(this) { audioState ->
            if (audioState is AudioState.Start) {
                val audioFile = audioState.audioFile
                if (audioFile is AudioFile.Url) {
                    mediaManager.loadStreamMusic(audioFile.url)
                } else if (audioFile is AudioFile.File) {
                    mediaManager.loadInternalFileMusic(audioFile.path)
                }
                mediaManager.start()
            } else if (audioState == AudioState.Pause) {
                mediaManager.pause()
            } else if (audioState == AudioState.Resume) {
                mediaManager.resume()
            }
        }

        // Balanced power accuracy with a 30 interval and a 10 fastest interval, both converted
        // with toMilis, keeps location updates infrequent for a list that only shows distances.
        val locationRequestAndroid = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
            .setFastestInterval(10L.toMilis())
            .setInterval(30L.toMilis())

        // combineLatest emits nothing until every source has emitted once, so startWith supplies
        // the last known location to let the lists appear before a fresh fix arrives.
        // distinctUntilChanged skips fixes that isTheSameLocation treats as equal, which avoids
        // recomputing every distance.
        val userLocationObservable = observeUserLocation(locationRequestAndroid)
            .subscribeOn(Schedulers.computation())
            .distinctUntilChanged { t1, t2 -> t1.isTheSameLocation(t2) }
            .startWith(LastLocation.lastUserLocation)

        // BehaviorSubjects hold the latest lists, so each new location is combined with the most
        // recent items and lists that arrive before the streams are subscribed are not lost.
        val placesObservable = BehaviorSubject.create<List<SimpleItem>>()
        val audioObservable = BehaviorSubject.create<List<AudioItem>>()


        // The adapters are created before the newItemsData observer is registered because its
        // callback writes to them.
        val placesAdapter = preparePlacesList()

        val tripsAdapter = prepareTripsList()

        val regionSecretsAdapter = prepareRegionSecretsList()

        val articlesAdapter = prepareArticlesList()

        val audioAdapter = prepareAudioList()

        introViewModel.newItemsData.observeSkipNull(this) { newItems ->
            placesObservable.onNext(newItems.recommendedPlaces)
            audioObservable.onNext(newItems.audioPlaces)
            tripsAdapter.items = newItems.trips
            regionSecretsAdapter.items = newItems.regionSecretsItems
            articlesAdapter.items = newItems.articles
            // The plural form is chosen by panoramasSize, and the same count is also passed as the
            // string argument.
            panorama_size.text = resources.getQuantityString(R.plurals.panoramas_3D_size, newItems.panoramasSize, newItems.panoramasSize.toString())
        }


        // With a successful location each place is given a fresh distance, and with any other
        // location state the items pass through unchanged. The pair with EMPTY_TAG is the shape
        // populateList expects, and the BUFFER strategy keeps every emission.
        val placesStream = Observables.combineLatest(userLocationObservable, placesObservable).map { locationStateToItems ->
            val locationState = locationStateToItems.first
            var itemsWithAddress = locationStateToItems.second
            if (locationState is LocationState.Success) {
                itemsWithAddress = itemsWithAddress.calculateDistance(locationState.location)
            }
            itemsWithAddress.toMutableList() to ScreenModelTag.EMPTY_TAG
        }.toFlowable(BackpressureStrategy.BUFFER)

        // With a location, items lacking coordinates are dropped, the rest are sorted by distance
        // and the nearest three are kept. Without one, the first three are shown in their original
        // order, including items without coordinates. For example, five items with one missing
        // coordinates give four candidates, of which the three closest are shown.
        val audioPlacesStream = Observables.combineLatest(userLocationObservable, audioObservable)
            .map { locationStateToItems ->
                val locationState = locationStateToItems.first
                val itemsWithAddress = locationStateToItems.second
                val items = if (locationState is LocationState.Success) {
                    itemsWithAddress
                        .filter { item ->
                            item.latitude != null && item.longitude != null
                        }.map { item ->
                            val userLatLngAlt = locationState.location.toLatLngAlt()
                            // The non-null assertions rely on the filter just above, which removes
                            // items missing either coordinate.
                            val latitude = item.latitude!!
                            val longitude = item.longitude!!
                            val itemLatLngAlt = BaseLatLngAlt(latitude, longitude)
                            item.copy(distanceFromUser = userLatLngAlt.distanceToPoint(itemLatLngAlt))
                        }.sortedBy { item ->
                            item.distanceFromUser
                        }
                        .take(3)
                } else {
                    itemsWithAddress.take(3)
                }
                items.toMutableList() to ScreenModelTag.EMPTY_TAG
            }.toFlowable(BackpressureStrategy.BUFFER)

        placesAdapter.populateList(placesStream, places_list)

        audioAdapter.populateList(audioPlacesStream, audio_guide_list)

        // Click handlers are attached after the lists are set up, and they only read views and
        // navigate.
        prepareClicks()
    }

    /**
     * Several views share a destination. The news label and arrow both open the article list, the
     * audio guide label and arrow both open the audio guide, and the all_ and intro_ entries for
     * places and trips use the same navigator tags. The other intro tiles go to the project
     * navigator with their task.
     */
    private fun prepareClicks() {
        // Panoramas open as a list of PLACE items loaded by category type.
        panorama_layout.onClick {
            val bundle = Bundle()
                .putCategoryType(CategoryType.PLACE)
                .putTask(ItemListTaskFactory.Tasks.LOAD_BY_CATEGORY_TYPE)
            context.startWithBundle(bundle, PanoramaListActivity::class.java)
        }

        news.onClick {
            startArticleList()
        }

        news_arrow.onClick {
            startArticleList()
        }

        audio_guide_open.onClick {
            startAudioGuide()
        }

        audio_guide_arrow.onClick {
            startAudioGuide()
        }

        all_places.onClick {
            BaseTreespotApplication.projectNavigator.invoke(context, TreespotTags.placeTag)
        }

        all_trips.onClick {
            BaseTreespotApplication.projectNavigator.invoke(context, TreespotTags.tripTag)
        }

        intro_places.onClick {
            BaseTreespotApplication.projectNavigator.invoke(context, TreespotTags.placeTag)
        }

        intro_trips.onClick {
            BaseTreespotApplication.projectNavigator.invoke(context, TreespotTags.tripTag)
        }

        intro_audioguide.onClick {
            BaseTreespotApplication.projectNavigator.invoke(context, AudioGuideSettings.audioGuideTask)
        }

        intro_news.onClick {
            BaseTreespotApplication.projectNavigator.invoke(context, AppConstants.newsTask)
        }
        intro_about_region.onClick {
            BaseTreespotApplication.projectNavigator.invoke(context, AppConstants.aboutRegionTask)
        }
        intro_qr_scanner.onClick {
            BaseTreespotApplication.projectNavigator.invoke(context, AppConstants.qrCodeTask)
        }
    }

    /**
     * Opens the article list with the ARTICLE category and the same load-by-category task that the
     * panorama list uses.
     */
    private fun startArticleList() {
        val bundle = Bundle()
            .putCategoryType(CategoryType.ARTICLE)
            .putTask(ItemListTaskFactory.Tasks.LOAD_BY_CATEGORY_TYPE)

        context.startWithBundle(bundle, ArticleListActivity::class.java)
    }

    /**
     * Goes to the same audio guide task as the intro_audioguide tile.
     */
    private fun startAudioGuide() {
        BaseTreespotApplication.projectNavigator.invoke(context, AudioGuideSettings.audioGuideTask)
    }


    /**
     * A horizontal list that snaps each card to its start edge. Tapping a place opens its detail
     * screen by id. The adapter is returned so the caller can feed it the location-aware stream.
     */
    private fun preparePlacesList() : MultiViewRecyclerAdapter<SimpleItem> {
        places_list.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        val snapHelper = GravitySnapHelper(Gravity.START)
        snapHelper.attachToRecyclerView(places_list)

        val manager = BaseViewHolderManager({ parent ->
            val view = layoutInflater.inflate(R.layout.row_place_recommended, parent, false)
            PlaceViewHolder(view)
        })

        val adapter = ItemAutoNotifyAdapter<SimpleItem>(manager)

        adapter.setOnViewClicked { _, _, simpleItem ->
            context.startWithItemId(simpleItem.id, ItemDetailActivity::class.java)
        }
        places_list.adapter = adapter
        return adapter
    }

    /**
     * Trip cards open TripDetailActivity with the trip id and the SELECT_TRIP_BY_ID task in the
     * extras, launched with the default transition animation.
     */
    private fun prepareTripsList() : MultiViewRecyclerAdapter<SimpleTrip> {
        trips_list.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        val snapHelper = GravitySnapHelper(Gravity.START)
        snapHelper.attachToRecyclerView(trips_list)

        val manager = BaseViewHolderManager({ parent ->
            val view = layoutInflater.inflate(R.layout.row_trip_recommended, parent, false)
            BaseTripViewHolder(view)
        })

        val adapter = ItemAutoNotifyAdapter<SimpleTrip>(manager)

        adapter.setOnViewClicked { _, _, trip ->
            val bundle = Bundle()
                .putItemId(trip.id)
                .putTask(RouterMapTaskFactory.SELECT_TRIP_BY_ID)

            val intent = Intent(context, TripDetailActivity::class.java)
            intent.putExtras(bundle)
            context.startWithDefaultAnimation(intent)
        }
        trips_list.adapter = adapter
        return adapter
    }

    /**
     * Reuses PlaceViewHolder with the region layout, and a tap opens the region article screen
     * instead of the place detail screen.
     */
    private fun prepareRegionSecretsList() : MultiViewRecyclerAdapter<SimpleItem> {
        region_secrets_list.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        val snapHelper = GravitySnapHelper(Gravity.START)
        snapHelper.attachToRecyclerView(region_secrets_list)

        val manager = BaseViewHolderManager({ parent ->
            val view = layoutInflater.inflate(R.layout.row_about_region_recommended, parent, false)
            PlaceViewHolder(view)
        })

        val adapter = ItemAutoNotifyAdapter<SimpleItem>(manager)

        adapter.setOnViewClicked { _, _, simpleItem ->
            context.startWithItemId(simpleItem.id, AboutRegionDetailActivity::class.java)
        }
        region_secrets_list.adapter = adapter
        return adapter
    }

    /**
     * A vertical list without snapping, because LinearLayoutManager defaults to vertical
     * orientation.
     */
    private fun prepareArticlesList() : MultiViewRecyclerAdapter<SimpleItem> {
        articles_list.layoutManager = LinearLayoutManager(context)

        val manager = BaseViewHolderManager({ parent ->
            val view = layoutInflater.inflate(R.layout.row_article_recommended, parent, false)
            ArticleViewHolder(view)
        })

        val adapter = ItemAutoNotifyAdapter<SimpleItem>(manager)

        adapter.setOnViewClicked { _, _, simpleItem ->
            context.startWithItemId(simpleItem.id, ArticleDetailActivity::class.java)
        }
        articles_list.adapter = adapter
        return adapter
    }

    /**
     * Each audio row gets three callbacks: play goes to the view model, which replies with an
     * AudioState event, the title opens the place detail screen, and dragging the progress seeks
     * within the current recording.
     */
    private fun prepareAudioList() : MultiViewRecyclerAdapter<AudioItem> {
        audio_guide_list.layoutManager = LinearLayoutManager(context)

        val manager = BaseViewHolderManager({ parent ->
            val view = layoutInflater.inflate(R.layout.row_audio_item, parent, false)
            AudioItemViewHolder(requireContext(), view,
                audioClick = { itemId ->
                    introViewModel.onAudioItemPlayClicked(itemId)
                },
                startItemClick = { itemId ->
                    context.startWithItemId(itemId, ItemDetailActivity::class.java)
                },
                onProgressChanged = { percent ->
                    mediaManager.seekTo((percent / 100.0 * audioDuration).toInt())
                })
        })

        val adapter = AudioItemAutoNotifyAdapter(manager)

        // A tap anywhere else on the row also opens the place detail screen for that row's item
        // id.
        adapter.setOnViewClicked { _, _, row ->
            context.startWithItemId(row.itemId, ItemDetailActivity::class.java)
        }

        audio_guide_list.adapter = adapter

        return adapter
    }



    /**
     * Returns a new list and leaves the receiver unchanged. Only items whose distance
     * actually changed are replaced by copies, and the rest stay the same instances.
     */
    private fun List<SimpleItem>.calculateDistance(currentLocation : Location): List<SimpleItem> {
        // Working on a copy lets items be replaced by index while the receiver is iterated.
        val items = toMutableList()
        forEachIndexed { index, item ->
            val newDistance = currentLocation.toLatLngAlt().distanceToPoint(BaseLatLngAlt(item.latitude, item.longitude)).toLong()
            // The distance is truncated to a whole number before comparing, so 1234.9 becomes
            // 1234. Movement that does not change that number keeps the original instance.
            if (newDistance != item.numberDistance) {
                // The distance in metres and as the user reads it.
                items[index] = item.copy(distance = newDistance.toDistanceStringFormat(), numberDistance = newDistance)
            }
        }
        return items

    }

    /**
     * The view model's audio state is reset every time the fragment pauses.
     */
    override fun onPause() {
        super.onPause()
        introViewModel.resetAudio()
    }

    override fun onResume() {
        super.onResume()
        // Items are requested again on every resume, and the results reach the lists through the
        // newItemsData observer set up in onViewStateRestored.
        introViewModel.loadItems()
    }

    /**
     * Created on first access, which happens while the view state is being restored, when the
     * fragment has a context.
     */
    private val mediaManager: SimpleMediaManager by lazy { MediaManagerFactory.getMediaManager(context) }
    /** The playing recording's length in ms, which the seek bar's percent is taken of. */
    private var audioDuration = 0L

}
