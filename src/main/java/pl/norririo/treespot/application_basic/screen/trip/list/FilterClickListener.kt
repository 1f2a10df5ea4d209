/*
 * Callback a host implements to react to a filter tap.
 */
package pl.norririo.treespot.application_basic.screen.trip.list

interface FilterClickListener {
    fun onFilterClicked()
}
