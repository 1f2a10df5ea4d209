/*
 * Shows one item in two steps. observeItem subscribes to itemEmitter and then asks the view model
 * to load the arguments' item id. Each successful model is shown at once if the view exists, or
 * kept in pendingItem until onViewCreated. showItem binds the item, wires the photo click and
 * description, rebuilds the info buttons from getInfoPagerItems and ends with onItemLoaded. The
 * item subscription lives in its own disposable, cleared only in onDestroy, so it outlasts view
 * recreation.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemDetail

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core_treespot_framework.entities.Multimedia
import pl.norririo.framework.core_treespot_framework.extensions.getItemId
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemDetailViewModel
import pl.norririo.framework.treespot_framework.binder.BaseItemBinder
import pl.norririo.framework.treespot_framework.entities.Item
import pl.norririo.library.info_pager_library.InfoItem
import pl.norririo.library.state.ResponseModel

/**
 * One item's screen: shows the item of the arguments' item id in layoutId once it is loaded (name,
 * photo opening the gallery, address, description, the info buttons for its map, phone, website and
 * email), then hands it to onItemLoaded.
 */
abstract class AbstractItemDetailFragment : AbstractPostFragment() {

    abstract val layoutId: Int
    abstract val viewModel: AbstractItemDetailViewModel<Item>
    abstract val itemEmitter: Observable<out ResponseModel<Item>>
    /**
     * The default icons are platform drawables; subclasses override them to change the info
     * buttons' look.
     */
    open val mapInfoItemDrawableId: Int = android.R.drawable.ic_dialog_map
    open val phoneInfoItemDrawableId: Int = android.R.drawable.ic_menu_call
    open val emailInfoItemDrawableId: Int = android.R.drawable.ic_dialog_email
    open val websiteInfoItemDrawableId: Int = android.R.drawable.ic_menu_view

    /** Gets the item's photos and the index of the one clicked. */
    open val pagerClick: (List<Multimedia>, Int) -> Unit = { _, _ -> }
    /**
     * The default returns its argument and does nothing else; subclasses supply the map action.
     */
    open val mapInfoItemClick: (Any?) -> Any? = { it }
    /**
     * Opens the dialer with the item's phone filled in, without placing a call.
     */
    val phoneInfoItemClick: (Item) -> Unit = { start(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${it.phone}"))) }
    val websiteInfoItemClick: (Item) -> Unit = { start(Intent(Intent.ACTION_VIEW, Uri.parse(it.www))) }
    /**
     * SENDTO with a mailto URI opens an email app addressed to the item's email.
     */
    val emailInfoItemClick: (Item) -> Unit = { start(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:${it.email}"))) }

    /** The panel the description scrolls in. */
    val itemDetailPanel: View? get() = view?.findViewById(R.id.item_detail_panel)

    /**
     * Cleared in onDestroy rather than when the view goes.
     */
    private val itemDisposable = CompositeDisposable()
    /**
     * Set on every success and cleared by showItem, so it is non-null only while an item waits for
     * a view.
     */
    private var pendingItem: Item? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pendingItem?.let { showItem(it) }
    }

    /** Loads the arguments' item and shows it, now or once the view exists. */
    fun observeItem() {
        // Subscribing before loadItem puts the observer in place when loading starts; models other
        // than Success are ignored.
        itemEmitter.observeOn(AndroidSchedulers.mainThread()).subscribe { model ->
            if (model is ResponseModel.Success) {
                pendingItem = model.data
                if (view != null) showItem(model.data)
            }
        }.addTo(itemDisposable)
        // requireArguments throws if the fragment has no arguments.
        viewModel.loadItem(requireArguments().getItemId())
    }

    private fun showItem(item: Item) {
        pendingItem = null
        // requireView is used because showItem is only called when a view exists.
        val root = requireView()
        createItemBinder().bind(item)
        val photos = item.multimediaList.filter { it.isPhoto && it.isNormalRole() }
        // Clicking the image opens the gallery at the first photo; with no normal-role photos, the
        // click does nothing.
        root.findViewById<View>(R.id.item_image)?.setOnClickListener { if (photos.isNotEmpty()) pagerClick(photos, 0) }
        prepareDescription(item.description, root.findViewById(R.id.item_description))
        val infoItems = getInfoPagerItems(item)
        root.findViewById<ViewGroup>(R.id.info_pager)?.let { pager ->
            pager.removeAllViews()
            infoItems.forEach { info ->
                pager.addView(ImageView(context).apply {
                    setImageResource(info.drawableId)
                    setOnClickListener { info.onClick() }
                })
            }
        }
        onItemLoaded(item)
    }

    open fun onItemLoaded(item: Item) {}

    open fun createItemBinder(): BaseItemBinder<Item> = BaseItemBinder(requireView(), hidePagerWhenNoPhoto = true)

    open fun prepareDescription(description: String, descriptionWebView: WebView?) {
        // Loaded as HTML with no base URL; a missing web view is skipped.
        descriptionWebView?.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null)
    }

    /** A button for each of the map, phone, website and email that the item has. */
    open fun getInfoPagerItems(item: Item): List<InfoItem> = listOfNotNull(
        item.position?.let { InfoItem(mapInfoItemDrawableId) { mapInfoItemClick(item) } },
        item.phone.takeIf { it.isNotEmpty() }?.let { InfoItem(phoneInfoItemDrawableId) { phoneInfoItemClick(item) } },
        item.www.takeIf { it.isNotEmpty() }?.let { InfoItem(websiteInfoItemDrawableId) { websiteInfoItemClick(item) } },
        item.email.takeIf { it.isNotEmpty() }?.let { InfoItem(emailInfoItemDrawableId) { emailInfoItemClick(item) } }
    )

    private fun start(intent: Intent) {
        // With no context attached, the intent is dropped.
        context?.startActivity(intent)
    }

    override fun onDestroy() {
        itemDisposable.clear()
        super.onDestroy()
    }
}
