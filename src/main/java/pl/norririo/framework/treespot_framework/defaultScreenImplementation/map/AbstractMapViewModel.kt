package pl.norririo.framework.treespot_framework.defaultScreenImplementation.map

import androidx.lifecycle.ViewModel
import com.google.android.gms.maps.model.LatLng
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core_treespot_framework.router.segment.MapSegment
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.converters.SimpleItemConverter
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.framework.treespot_framework.treespotConnections.ConnectedItem
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql

/**
 * A map screen's content: its title, the POIs (items of type I) of its last query, narrowed by the
 * picked filters, and the routes of trips (of type T), each through the trip's places in order.
 */
abstract class AbstractMapViewModel<T : AbstractSimpleItem, I : AbstractSimpleItem>(
    private val tripRepository: ItemRepository<T>,
    private val poiRepository: ItemRepository<I>
) : ViewModel() {

    val titleProvider = RxRelay<String>()
    val poiRelay = RxRelay<List<I>>()
    private var poiSql: RawSql? = null

    fun publishTitle(title: String) = titleProvider.pushToRelay(title)

    /** Loads the POIs that sql selects and that pass every filter. */
    fun loadPois(sql: RawSql, filters: List<FilterOption> = emptyList()): Observable<List<I>> {
        poiSql = sql
        val where = filters.map { it.toWhere() }
        val filtered = if (where.isEmpty()) sql else RawSql(
            "SELECT * FROM (${sql.sql}) AS item WHERE " + where.joinToString(" AND ") { it.expression },
            sql.args + where.flatMap { it.args }.map { it.toString() }
        )
        return Observable.fromCallable { poiRepository.simpleGetAndConvertItems(filtered) }
            .subscribeOn(Schedulers.io())
            .doOnNext { poiRelay.pushToRelay(it) }
    }

    /** The last query's POIs again, through other filters. */
    fun filterPois(filters: List<FilterOption>): Observable<List<I>> =
        poiSql?.let { loadPois(it, filters) } ?: Observable.empty()

    /** The trips that sql selects (all trips when null) with their routes. */
    fun loadSegments(sql: RawSql?): Observable<List<MapSegment>> = Observable.fromCallable {
        val trips = tripRepository.simpleGetAndConvertItems(
            sql ?: ItemSqlBuilder().withSimple().withTripAttributes()
                .filterByType { FilterOption.EQ(it, CategoryType.TRIP) }.buildSql()
        )
        trips.map { trip ->
            val places = ItemRepository(SimpleItemConverter())
                .simpleGetAndConvertItems(ConnectedItem.PlacesOnTrip.getSqlBuilder(trip.id).buildSql())
            MapSegment(trip.id, places.map { LatLng(it.latitude, it.longitude) })
        }
    }.subscribeOn(Schedulers.io()).doOnNext { segmentRelay.pushToRelay(it) }

    fun loadTrip(id: Int): Observable<T> = Observable.fromCallable {
        tripRepository.simpleGetAndConvertItems(
            ItemSqlBuilder().withSimple().withTripAttributes().filterById { FilterOption.EQ(it, id) }.buildSql()
        ).first()
    }.subscribeOn(Schedulers.io())

    private val segmentRelay = RxRelay<List<MapSegment>>()
    val segmentEmitter: Observable<List<MapSegment>> get() = segmentRelay.observable
}
