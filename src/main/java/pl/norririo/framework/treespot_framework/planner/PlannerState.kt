/*
 * The only signal PlannerManager emits, sent after each planner insert or delete.
 */
package pl.norririo.framework.treespot_framework.planner

enum class PlannerState {
    CHANGED
}
