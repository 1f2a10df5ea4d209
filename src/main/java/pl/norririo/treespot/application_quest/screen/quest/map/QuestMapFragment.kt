/*
 * Once the view exists, loads every quest on an IO thread. Then, on the main thread, it waits for
 * the map, places one titled marker per quest at its coordinates and centres the camera on the
 * first quest.
 */
package pl.norririo.treespot.application_quest.screen.quest.map

import android.os.Bundle
import android.view.View

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestSqlBuilder
import pl.norririo.framework.treespot_quest_framework.converter.QuestTaskConverter
import pl.norririo.framework.treespot_quest_framework.repository.QuestGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestTaskRepository
import pl.norririo.treespot.application_quest.QuestSettings
import pl.norririo.treespot.application_quest.R

/** The quests' start points on the map. */
class QuestMapFragment : ArgumentProcessorFragment() {
    override val layoutId = R.layout.base_map_layout

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Kept in compositeDisposable, so disposing it stops a pending load. A failed query only
        // prints its stack trace, and the map stays without markers.
        compositeDisposable.add(Single.fromCallable {
            QuestRepository(QuestGameRepository(QuestTaskRepository(QuestTaskConverter()))).simpleGetAndConvertItems(QuestSqlBuilder().withAll().buildSql())
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ quests ->
            view.findViewById<MapView>(R.id.map_view).getMapAsync { map ->
                quests.forEach { map.addMarker(MarkerOptions().position(LatLng(it.latitude, it.longitude)).title(it.name)) }
                // With no quests the camera stays where it is. Otherwise it jumps, without
                // animation, to the first quest at QuestSettings.defaultZoom.
                quests.firstOrNull()?.let { map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(it.latitude, it.longitude), QuestSettings.defaultZoom)) }
            }
        }, { it.printStackTrace() }))
    }
}
