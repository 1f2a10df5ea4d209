package pl.norririo.treespot.application_basic.screen.trip.detail

import pl.norririo.treespot.application_basic.screen.place.placeList.BasePlaceListFragment

/** The trip's places in the map's pager. */
class PoiFragment : BasePlaceListFragment()
