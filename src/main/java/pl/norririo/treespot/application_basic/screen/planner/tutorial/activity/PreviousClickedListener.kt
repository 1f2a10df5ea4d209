/*
 * Lets a tutorial page ask its host to go back one page.
 */
package pl.norririo.treespot.application_basic.screen.planner.tutorial.activity

interface PreviousClickedListener {
    fun onPreviousClicked()
}
