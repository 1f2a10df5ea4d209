package pl.norririo.treespot.application_basic.screen.event.list

import pl.norririo.treespot.application_basic.screen.place.placeList.PlaceListActivity

/** The events list: the place list of the items whose category type the drawer puts (events). */
class EventListActivity : PlaceListActivity()
