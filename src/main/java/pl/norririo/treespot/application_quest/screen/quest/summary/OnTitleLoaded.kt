/*
 * Callback contract for receiving a title once it has loaded.
 */
package pl.norririo.treespot.application_quest.screen.quest.summary

interface OnTitleLoaded {
    fun onTitleLoaded(title: String)
}
