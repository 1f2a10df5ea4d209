/*
 * Shows the detail screen for one item and wires its toolbar, info buttons, HTML description,
 * audio player, related trips list, panorama entry, appointment link and planner toggle. The item
 * view model is taken from the hosting activity and handed to the base class as `viewModel`, and
 * `itemEmitter` is read from it. When an item arrives in `onItemLoaded`, every view that depends
 * on that item is set up there. Rx subscriptions go into the inherited `compositeDisposable`, and
 * the media manager follows the lifecycle through resume, pause and a final finish. `audioView`
 * calls `requireView()` when it is created, so it must only be touched once the view exists.
 */
package pl.norririo.treespot.application_basic.screen.place.detail

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.ViewModelStoreOwner

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout

import github.com.coneey.rxaudiomanager.MediaManagerFactory
import github.com.coneey.rxaudiomanager.serviceMediaManager.ServiceMediaManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

import pl.norririo.framework.core.decorators.WebViewDecorator
import pl.norririo.framework.core.extensions.putIndex
import pl.norririo.framework.core.extensions.putTask
import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core_database.language.LanguageManager
import pl.norririo.framework.core_database.types.MultimediaType
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.entities.Multimedia
import pl.norririo.framework.core_treespot_framework.extensions.putItemId
import pl.norririo.framework.core_treespot_framework.file.FileType
import pl.norririo.framework.core_treespot_framework.tasks.GlobalMapTasks
import pl.norririo.framework.core_treespot_framework.util.CustomWebViewClient
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemDetailViewModel
import pl.norririo.framework.treespot_framework.binder.BaseItemBinder
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.gallery.TreespotGalleryActivity
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemDetail.AbstractItemDetailFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.MapUpdateStrategy
import pl.norririo.framework.treespot_framework.entities.Item
import pl.norririo.framework.treespot_framework.extensions.putIds
import pl.norririo.framework.treespot_framework.extensions.putMapUpdateStrategy
import pl.norririo.framework.treespot_framework.extensions.putRawSql
import pl.norririo.framework.treespot_framework.extensions.shareItem
import pl.norririo.framework.treespot_framework.planner.PlannerManager
import pl.norririo.framework.treespot_framework.planner.PlannerSnackbar
import pl.norririo.framework.treespot_framework.repository.param.IntParamRepository
import pl.norririo.framework.treespot_framework.treespotConnections.CategoryTypeConnectionProvider
import pl.norririo.framework.treespot_framework.treespotConnections.ConnectedItem
import pl.norririo.library.info_pager_library.InfoItem
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.state.ResponseModel
import pl.norririo.library.view_utils_library.loadColor
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.library.view_utils_library.toast
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.audio.AudioWidget
import pl.norririo.treespot.application_basic.audio.dialog.AudioDialogViewModel
import pl.norririo.treespot.application_basic.base.InfoButton
import pl.norririo.treespot.application_basic.screen.map.GlobalMapActivity
import pl.norririo.treespot.application_basic.screen.panorama.detail.PanoramaDetailActivity
import pl.norririo.treespot.application_basic.screen.place.viewModel.ItemDetailViewModel
import pl.norririo.treespot.application_basic.screen.planner.PlannerActivity
import pl.norririo.treespot.application_basic.screen.trip.list.BaseTripListFragment
import pl.norririo.treespot.application_core.AppConstants

open class ItemDetailFragment : AbstractItemDetailFragment() {

    override val layoutId: Int = R.layout.fragment_place_detail
    override val mapInfoItemDrawableId: Int = R.drawable.ic_info_map
    override val phoneInfoItemDrawableId: Int = R.drawable.ic_info_phone
    override val emailInfoItemDrawableId: Int = R.drawable.ic_info_mail
    override val websiteInfoItemDrawableId: Int = R.drawable.ic_info_www

    /**
     * Scoped to the activity, so every fragment in that activity shares one instance and it
     * survives until the activity is gone; `activity!!` throws if this is first read while the
     * fragment is detached.
     */
    open val itemViewModel: ItemDetailViewModel by lazy { ViewModelProviders.of(activity!!).get(ItemDetailViewModel::class.java) }
    /**
     * The base class works through this typed reference, which is the very same object as
     * `itemViewModel`.
     */
    override val viewModel: AbstractItemDetailViewModel<Item> by lazy { itemViewModel }
    /**
     * Resolved by Koin from the activity scope, so the audio dialog and this screen see the same
     * state.
     */
    val audioDialogViewModel: AudioDialogViewModel by sharedViewModel()

    private val mediaManager: ServiceMediaManager by lazy { MediaManagerFactory.getServiceMediaManager(requireContext()) }
    /**
     * Built on first access, and that access must come after the view exists because it calls
     * `requireView()`; in this class `onViewStateRestored` is the first place that touches it.
     */
    private val audioView: AudioWidget by lazy { AudioWidget(audioDialogViewModel, this, mediaManager, requireView().findViewById<View>(R.id.item_detail_audio)) }

    /**
     * Passes the view model's item stream straight to the base class.
     */
    override val itemEmitter: Observable<out ResponseModel<Item>> by lazy { viewModel.itemEmitter }

    /**
     * The gallery gets only photos with the normal role, so the index becomes the count of those
     * before the tapped entry.
     */
    override val pagerClick: (List<Multimedia>, index: Int) -> Unit = { multimediaList, index ->
        val bundle = Bundle()
        val ids = multimediaList.filter { it.isPhoto && it.isNormalRole() }.map { it.id }
        bundle.putIds(ids)
        bundle.putIndex(multimediaList.take(index).count { it.isPhoto && it.isNormalRole() })
        context.startWithBundle(bundle, TreespotGalleryActivity::class.java)
    }
    /**
     * Only reacts to an `Item`; any other value, or null, does nothing, and the argument is always
     * returned unchanged.
     */
    override val mapInfoItemClick: (Any?) -> Any? = { clicked ->

        if (clicked is Item) {
            // The query selects exactly one row, the item whose id equals `clicked.id`, so the map
            // opens with only this POI.
            val sqlBuilder = ItemSqlBuilder().withSimple()
                .filterById { FilterOption.EQ(it, clicked.id) }
            val sql = sqlBuilder.buildSql()
            // The tasks tell the map to load POIs from the raw SQL, turn on POI filtering and
            // watch SQL segments, and the update strategy limits refreshes to POIs.
            val bundle = Bundle().putTask(GlobalMapTasks.LOAD_POIS_FROM_RAW_SQL)
                .putTask(GlobalMapTasks.ENABLE_POI_FILTER)
                .putTask(GlobalMapTasks.OBSERVE_SQL_SEGMENTS)
                .putRawSql(sql).putMapUpdateStrategy(MapUpdateStrategy.POIS)
            val intent = Intent(context, GlobalMapActivity::class.java)
            intent.putExtras(bundle)
            context.startWithDefaultAnimation(intent)
        }
        clicked
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets this fragment add entries to the options menu.
        setHasOptionsMenu(true)
        observeItem()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Every time insets are dispatched, the toolbar's top margin is set to the system window
        // top inset, so the toolbar sits below the status bar instead of under it.
        requireView().findViewById<CoordinatorLayout>(R.id.root_layout).setOnApplyWindowInsetsListener { _, insets ->
            val toolbar = requireView().findViewById<View>(R.id.toolbar_layout)
            val layoutParams = toolbar.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = insets.systemWindowInsetTop
            toolbar.layoutParams = layoutParams
            insets
        }

        // This is the first read of `audioView`, so the widget is built here, after the view
        // exists.
        audioView.setOnPlayingFailure {
            toast(getString(R.string.error_occurred))
        }
    }

    override fun onItemLoaded(item: Item) {
        val connectedItems = CategoryTypeConnectionProvider.getConnectedItems(item.categoryType)

        // Starts the audio widget for this item's id before the related data loads.
        audioView.start(item.id)

        // Only the `TripsOnItem` connection is handled here; any other connection type for this
        // category is skipped.
        for (connectedItem in connectedItems) {
            if (connectedItem is ConnectedItem.TripsOnItem) {
                val tripsValidSqlBuilder = connectedItem.getSqlBuilder(item.id)
                // Empty results are filtered out, so the "related routes" label and the list only
                // appear when at least one trip exists. Each emission builds a new list fragment
                // that replaces the previous one in the container.
                compositeDisposable.add(itemViewModel.tripsInItemRepository
                    .loadItems(tripsValidSqlBuilder)
                    .filter { it.isNotEmpty() }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ placesInTripList ->
                        val fragment = BaseTripListFragment()
                        val transmitter = fragment.onViewCreatedTransmitter
                        val setup: BaseTripListFragment.() -> Unit = {
                            putPreparedItems(placesInTripList)
                            setListOrientation(LinearLayout.HORIZONTAL)
                            setSnapOnList(Gravity.START)
                        }
                        // Run the setup once the list fragment's view exists, or right away if it already does
                        val createdFragment = transmitter.fragment
                        // If the transmitter holds no `BaseTripListFragment`, the setup is never
                        // run.
                        if (createdFragment is BaseTripListFragment) {
                            if (!transmitter.methodExecuted) {
                                // The queue holds `Fragment` receivers, so the typed setup lambda
                                // is cast; it only ever runs on the list fragment.
                                @Suppress("UNCHECKED_CAST")
                                transmitter.fragmentRunnables.add(setup as Fragment.() -> Unit)
                            } else {
                                setup(createdFragment)
                            }
                        }
                        requireView().findViewById<TextView>(R.id.related_routes).visibility = View.VISIBLE
                        // The commit is asynchronous, so the child fragment's view is created
                        // later, and the queued setup covers that delay.
                        childFragmentManager.beginTransaction().replace(R.id.trips_in_place_fragment, fragment).commit()
                    }, { error -> error.printStackTrace() })
                )
            }
        }

        // Waits on the calling thread until param 1 of this item is loaded. The button appears
        // only when that param equals 1 and the item has an email; for example, value 1 with an
        // empty email hides both the button and its divider line.
        val param = IntParamRepository(item.id).loadParam(1).blockingGet()
        if (param.value == 1 && item.email.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.make_an_appointment_button).onClick {
                // For base URL `B`, an English locale and item 42, this gives
                // `Ben/item/contact/42`; when no locale is set, it falls back to `pl`.
                val url = "${BaseTreespotApplication.ContentServer.baseUrl}${LanguageManager.currentLocale?.language
                    ?: "pl"}/item/contact/${item.id}"
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                startActivity(i)
            }
        } else {
            requireView().findViewById<View>(R.id.make_an_appointment_line).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.make_an_appointment_button).visibility = View.GONE
        }

        // Every lookup below is null-safe, so a missing view or toolbar child leaves that part
        // unwired without failing.
        val toolbar = view?.findViewById<Toolbar>(R.id.toolbar_layout)
        val planner = toolbar?.findViewById<CheckBox>(R.id.toolbar_planner_icon)
        val share = toolbar?.findViewById<ImageView>(R.id.toolbar_share)
        toolbar?.findViewById<ImageView>(R.id.toolbar_back_button)?.onClick {
            activity?.onBackPressed()
        }
        share?.onClick {
            // The third argument names the district's site.
            context.shareItem(item.id, item.name, AppConstants.citySlug)
        }
        toolbar?.findViewById<TextView>(R.id.toolbar_title)?.text = item.name

        // Each emission says whether the item is in the planner at that moment, and the checkbox
        // listener is replaced so that a tap always does the opposite of the current state.
        val plannerObserver = PlannerManager.observeItem(item.id)

        val observer = plannerObserver.subscribeBy(
                onError = { it.printStackTrace() },
                onNext = {
                    if (it) {
                        planner?.isChecked = true

                        // While the item is planned, a tap removes it; the stream is then expected
                        // to emit false and swap this listener for the "add" one.
                        planner?.setOnClickListener {
                            PlannerManager.removeFromPlanner(item.id)
                            PlannerSnackbar(context).showRemoved(loadColor(context, R.color.colorAccent), loadColor(context, R.color.granny_apple))
                        }
                    } else {
                        planner?.isChecked = false
                        planner?.setOnClickListener {
                            PlannerManager.addToPlanner(item.id)
                            // The snackbar action opens the planner screen.
                            PlannerSnackbar(context).showAdded(loadColor(context, R.color.colorAccent), loadColor(context, R.color.granny_apple)) {
                                context.startWithDefaultAnimation(Intent(context, PlannerActivity::class.java))
                            }
                        }
                    }
                }
        )

        // Ties the planner subscription to the fragment's disposable set, so it is cleared
        // together with the trip subscriptions.
        compositeDisposable.add(observer)

        loadAudioFile(item)

        // The panorama button is hidden unless the item has at least one multimedia entry of type
        // PANORAMA; the panorama screen receives only the item id.
        val list = item.multimediaList.filter { it.type == MultimediaType.PANORAMA }
        if (list.isEmpty()) {
            requireView().findViewById<TextView>(R.id.panorama_button).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.panorama_button).onClick {
                val bundle = Bundle()
                bundle.putItemId(item.id)
                val intent = Intent(context, PanoramaDetailActivity::class.java)
                intent.putExtras(bundle)
                context.startWithDefaultAnimation(intent)
            }
        }
    }

    /**
     * Uses only the first SOUND multimedia entry. If a file `<id>.mp3` exists locally in the audio
     * directory it is played from there; otherwise it is streamed from the server. For id 17 the
     * file is `17.mp3`, and the stream URL is the database base URL followed by `/media/get/17`.
     * The audio layout is shown in both cases and stays hidden when there is no sound.
     */
    private fun loadAudioFile(item: Item) {
        // `===` on enum constants compares identity, which for enums gives the same result as
        // `==`.
        val musicMultimediaList = item.multimediaList.filter { it.type === MultimediaType.SOUND }
        if (musicMultimediaList.isNotEmpty()) {
            val fileProvider = BaseTreespotApplication.fileSettings.getFileProvider(
                FileType.AUDIO)
            val filename = "${musicMultimediaList[0].id}.mp3"
            if (fileProvider.exists(filename)) {
                itemViewModel.mediaManager.loadInternalFileMusic(FileType.AUDIO.directoryName + "/" + filename)
            } else {
                val serverUrl = TreespotDatabaseManager.baseUrl + "/media/get/"
                itemViewModel.mediaManager.loadStreamMusic(serverUrl + musicMultimediaList[0].id)
            }

            requireView().findViewById<FrameLayout>(R.id.audio_layout).visibility = View.VISIBLE
        }
    }

    /**
     * The binder works on the fragment's root view, so this must be called only while the view
     * exists; a null view fails the cast.
     */
    override fun createItemBinder(): BaseItemBinder<Item> = object : BaseItemBinder<Item>(view as ViewGroup) {
        // Sets the colour used for the distance-from-user text.
        override var defaultDistanceFromUserTextColor: Int = ContextCompat.getColor(requireContext(), R.color.baseFontColor)
    }

    @Suppress("RemoveExplicitTypeArguments")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar_layout)
        val share: ImageView = toolbar.findViewById(R.id.toolbar_share)
        val title: TextView = toolbar.findViewById(R.id.toolbar_title)
        val back: ImageView = toolbar.findViewById(R.id.toolbar_back_button)

        // The bar counts as collapsed when its visible height, height plus the negative offset,
        // falls below twice its minimum height. With height 600, minimum 150 and offset -320, 280
        // < 300, so the title shows and the icons take the dark tints; at offset -200, 400 ≥ 300,
        // so the title hides and the icons turn white.
        requireView().findViewById<AppBarLayout>(R.id.app_bar_layout)
            .addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
                if ((requireView().findViewById<CollapsingToolbarLayout>(R.id.toolbar_collapsing).height + verticalOffset
                     < ViewCompat.getMinimumHeight(requireView().findViewById<CollapsingToolbarLayout>(R.id.toolbar_collapsing)) * 2)) {
                    title.setVisibility(View.VISIBLE)
                    share.setColorFilter(loadColor(context, R.color.baseFontColor), PorterDuff.Mode.SRC_ATOP)
                    back.setColorFilter(loadColor(context, R.color.toolbarTintColor), PorterDuff.Mode.SRC_ATOP)
                } else {
                    title.setVisibility(View.GONE)
                    share.setColorFilter(loadColor(context, R.color.white), PorterDuff.Mode.SRC_ATOP)
                    back.setColorFilter(loadColor(context, R.color.white), PorterDuff.Mode.SRC_ATOP)
                }
            })

    }

    /**
     * A null web view is skipped. Link handling goes through `CustomWebViewClient`, and the
     * background is made transparent so the layout behind shows through.
     */
    override fun prepareDescription(description: String, descriptionWebView: WebView?) {
        descriptionWebView?.let {
            descriptionWebView.webViewClient = CustomWebViewClient(context, itemDetailPanel)
            descriptionWebView.setBackgroundColor(Color.TRANSPARENT)
            val fontSettings = BaseTreespotApplication.settings.fontSettings
            descriptionWebView.settings.defaultTextEncodingName = "utf-8"
            // The decorator wraps the description HTML with the app's font, colour, size and left
            // alignment, and disables horizontal scrolling before loading it as UTF-8 with no base
            // URL.
            descriptionWebView.loadDataWithBaseURL(null, WebViewDecorator()
                .removeHorizontalScroll()
                .setTextAligment("left")
                .setFont(fontSettings.WEB_VIEW_FONT_PATH, fontSettings.WEB_VIEW_FONT)
                .setFontColor(fontSettings.WEB_VIEW_FONT_COLOR)
                .setFontSize(fontSettings.WEB_VIEW_FONT_SIZE)
                .build(description), "text/html", "UTF-8", null)
        }
    }

    override fun onResume() {
        super.onResume()

        // Playback is resumed and paused together with the fragment, so audio does not keep
        // playing while the screen is in the background.
        itemViewModel.mediaManager.resume()
    }

    override fun onPause() {
        super.onPause()

        itemViewModel.mediaManager.pause()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Media is released only when the hosting activity is finishing; on a configuration change
        // the activity-scoped view model keeps its media manager. The cast assumes the host is an
        // `AppCompatActivity`.
        val activity = context as AppCompatActivity
        if (activity.isFinishing) {
            itemViewModel.mediaManager.finish()
            audioView.destroy()
        }
    }

    /**
     * Enables or disables each info button depending on whether its data is present, and always
     * returns an empty list, so the info pager itself gets no items.
     */
    override fun getInfoPagerItems(item: Item): List<InfoItem> {
        // A missing position disables the map button; otherwise a tap goes through
        // `mapInfoItemClick` and opens the map filtered to this item.
        if (item.position == null) {
            requireView().findViewById<InfoButton>(R.id.info_map)?.setButtonDisabled()
        } else {
            requireView().findViewById<InfoButton>(R.id.info_map)?.onClick { mapInfoItemClick(item) }
        }

        // Phone, website and email each follow the same rule: an empty string disables the button,
        // and any other value wires it to the base class's click handler.
        if (item.phone.isEmpty()) {
            requireView().findViewById<InfoButton>(R.id.info_phone)?.setButtonDisabled()
        } else {
            requireView().findViewById<InfoButton>(R.id.info_phone)?.onClick { phoneInfoItemClick(item) }
        }

        if (item.www.isEmpty()) {
            requireView().findViewById<InfoButton>(R.id.info_www)?.setButtonDisabled()
        } else {
            requireView().findViewById<InfoButton>(R.id.info_www)?.onClick { websiteInfoItemClick(item) }
        }

        if (item.email.isEmpty()) {
            requireView().findViewById<InfoButton>(R.id.info_email)?.setButtonDisabled()
        } else {
            requireView().findViewById<InfoButton>(R.id.info_email)?.onClick { emailInfoItemClick(item) }
        }

        return emptyList()
    }
}
