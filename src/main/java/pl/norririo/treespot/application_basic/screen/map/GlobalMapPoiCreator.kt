package pl.norririo.treespot.application_basic.screen.map

import library.admistad.pl.map_library.Poi.PoiCreator
import pl.norririo.framework.treespot_framework.entities.SimpleItem

/** The global map's places: a tap on a place's info window opens its detail. */
class GlobalMapPoiCreator(fragment: GlobalMapFragment) :
    PoiCreator<SimpleItem>(fragment.createIconGenerator(), GlobalMapPoiClickListener(fragment))
