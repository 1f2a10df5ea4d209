package pl.norririo.framework.core_treespot_framework.router.segment

import com.google.android.gms.maps.model.LatLng

/** A trip's route as the map draws it. */
class MapSegment(val tripId: Int, val points: List<LatLng>)
