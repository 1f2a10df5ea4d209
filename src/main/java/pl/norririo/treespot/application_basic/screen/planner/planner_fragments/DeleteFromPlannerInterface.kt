/*
 * Callback through which a planner row reports a tap on its delete icon, by adapter position.
 */
package pl.norririo.treespot.application_basic.screen.planner.planner_fragments

public interface DeleteFromPlannerInterface {

    fun onDeleteClicked(position: Int)
}
