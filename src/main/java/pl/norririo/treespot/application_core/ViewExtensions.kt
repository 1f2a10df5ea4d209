/*
 * Edits a view's margin params in a block, then reassigns them; non-margin params make the cast
 * throw.
 */
package pl.norririo.treespot.application_core

import android.view.View
import android.view.ViewGroup

fun View.updateLayoutParamsTyped(block: ViewGroup.MarginLayoutParams.() -> Unit) {
    val params = this.layoutParams as ViewGroup.MarginLayoutParams
    block(params)
    this.layoutParams = params
}
