/*
 * Pairs each global map task with the function that carries it out on an
 * AbstractGlobalMapFragment. Loading tasks subscribe to the view model's Observables without
 * handlers of their own, so the loads run only for their work inside the view model. Route tasks
 * draw polylines when segments arrive. Every subscription is added to the fragment's
 * compositeDisposable.
 */
package pl.norririo.framework.treespot_framework.taskFactories

import com.google.android.gms.maps.model.PolylineOptions
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import pl.norririo.framework.core_treespot_framework.router.style.RouterStylist
import pl.norririo.framework.core_treespot_framework.tasks.GlobalMapTasks
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_database.types.ItemType
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.AbstractGlobalMapFragment
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql

/** The work behind each global map task, each paired with its task. */
object GlobalMapTaskFactory {

    /**
     * Both router tasks run drawRoutes and differ only in the task each is paired with.
     */
    val prepareGlobalNavigationRouterTask = ::drawRoutes to GlobalMapTasks.PREAPARE_GLOBAL_NAVIGATION_ROUTER
    val prepareGlobalRouterTask = ::drawRoutes to GlobalMapTasks.PREAPARE_GLOBAL_GPX_ROUTER

    val loadPoisTask = { sql: RawSql, fragment: AbstractGlobalMapFragment ->
        fragment.runLoad(fragment.viewModel.loadPois(sql))
    } to GlobalMapTasks.LOAD_POIS_FROM_RAW_SQL

    val putPoisTask = { pois: List<SimpleItem>, fragment: AbstractGlobalMapFragment ->
        fragment.viewModel.poiRelay.pushToRelay(pois)
    } to GlobalMapTasks.PUT_POIS_AS_SIMPLE_ITEMS

    /** The POIs follow the filters picked in the filter dialog. */
    val enablePoiFilterTask = { fragment: AbstractGlobalMapFragment ->
        fragment.filterViewModel.filterSubject.subscribe { filters ->
            fragment.runLoad(fragment.viewModel.filterPois(filters))
        }.addTo(fragment.compositeDisposable)
    } to GlobalMapTasks.ENABLE_POI_FILTER

    /** Every place. */
    fun defaultShowPoiTask(fragment: AbstractGlobalMapFragment) =
        loadPoisTask.first(ItemSqlBuilder().withSimple().filterByType { FilterOption.EQ(it, ItemType.PLACE) }.buildSql(), fragment)

    /** The routes of the trips that sql selects (every trip when null), coloured by the stylist. */
    private fun drawRoutes(sql: RawSql?, stylist: () -> RouterStylist, fragment: AbstractGlobalMapFragment) {
        // The stylist is called once per draw, so all segments of one call are coloured by the
        // same style.
        val style = stylist()
        // Segments are observed on the main thread because the polylines are added to the map
        // there.
        fragment.viewModel.loadSegments(sql).observeOn(AndroidSchedulers.mainThread()).subscribe { segments ->
            with(fragment) {
                mapView.runOnMap { map ->
                    segments.forEach {
                        // Each polyline is tagged with its trip id, so a line can be traced back
                        // to its trip. A trip with several segments gives several lines of one
                        // colour.
                        map.addPolyline(PolylineOptions().addAll(it.points).color(style.colorOf(it.tripId))).tag = it.tripId
                    }
                }
            }
        }.addTo(fragment.compositeDisposable)
    }

    /**
     * subscribe has no consumer here, so values are dropped and an error goes to RxJava's global
     * error handler.
     */
    private fun AbstractGlobalMapFragment.runLoad(load: Observable<*>) = load.subscribe().addTo(compositeDisposable)
}
