/*
 * Names the bottom bar tab a screen belongs to, which BottomBarActivity fills.
 */
package pl.norririo.treespot.application_core

enum class TreespotType {
    GUIDE, MAP, TERRAIN_GAMES, PLANNER
}
