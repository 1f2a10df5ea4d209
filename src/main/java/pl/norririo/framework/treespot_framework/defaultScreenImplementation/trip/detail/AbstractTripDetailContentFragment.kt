/*
 * Inflates the subclass's layout and, once the view exists, listens to itemEmitter on the main
 * thread. Only a Success model goes on. Its trip is bound by tripBinder and offered to
 * setPhotoPager. Its HTML description goes into the item_description web view, and the trip then
 * reaches onItemLoaded, in that order. Loading or error models are ignored, and the subscription
 * is added to compositeDisposable.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.widget.NestedScrollView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemDetailViewModel
import pl.norririo.framework.treespot_framework.binder.BaseTripBinder
import pl.norririo.framework.treespot_framework.entities.Trip
import pl.norririo.library.state.ResponseModel

/** A trip's text in its screen's sliding panel: bound by tripBinder once the trip loads. */
abstract class AbstractTripDetailContentFragment : AbstractPostFragment() {
    /**
     * A getter, so each read builds a fresh builder with withAllForItem and withTripAttributes; a
     * subclass can override it to change the query.
     */
    open val itemSqlBuilder: ItemSqlBuilder get() = ItemSqlBuilder().withAllForItem().withTripAttributes()
    abstract val dragPanel: View
    abstract val scrollView: NestedScrollView
    abstract val viewModel: AbstractItemDetailViewModel<Trip>
    abstract val itemEmitter: Observable<out ResponseModel<Trip>>
    abstract val tripBinder: BaseTripBinder<Trip>
    abstract val layoutId: Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        itemEmitter.observeOn(AndroidSchedulers.mainThread()).subscribe { model ->
            if (model is ResponseModel.Success) {
                tripBinder.bind(model.data)
                setPhotoPager(model.data)
                // findViewById gives null when the layout has no item_description view, and
                // prepareDescription then loads nothing.
                prepareDescription(model.data.description, view.findViewById(R.id.item_description))
                onItemLoaded(model.data)
            }
        }.addTo(compositeDisposable)
    }

    /**
     * Hook that runs last for each loaded trip, after binding, photos and description.
     */
    open fun onItemLoaded(trip: Trip) {}

    open fun setPhotoPager(trip: Trip) {}

    /**
     * Loads the description as an HTML string in UTF-8 with no base URL and no history URL; a null
     * web view skips it.
     */
    open fun prepareDescription(description: String, descriptionWebView: WebView?) {
        descriptionWebView?.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null)
    }
}
