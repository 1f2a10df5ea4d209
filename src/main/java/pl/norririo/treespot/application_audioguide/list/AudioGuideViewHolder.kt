/*
 * Binds one audio-guide row. A shared AudioGuideBinder fills the common fields, and this holder
 * adds an optional category icon and address. Each of those views is hidden when its value is
 * absent. A full bind goes through bind, while a payload update only refreshes the distance from
 * the user.
 */
package pl.norririo.treespot.application_audioguide.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import pl.norririo.framework.core.formatter.Meter
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.library.lists.recyclerView.normal.BaseViewHolder
import pl.norririo.library.view_utils_library.hideView
import pl.norririo.library.view_utils_library.showView
import pl.norririo.treespot.application_audioguide.R

open class AudioGuideViewHolder(itemView: View, val actionButtonClicked: (position: Int) -> Unit) :
        BaseViewHolder<AudioListView>(itemView) {

    /**
     * Built once per holder in init. Its action callback forwards the Int it receives to
     * actionButtonClicked.
     */
    protected open val audioGuideBinder: AudioGuideBinder

    init {
        audioGuideBinder = AudioGuideBinder(itemView) { actionButtonClicked(it) }
    }

    override fun bind(position: Int, entity: AudioListView) {
        audioGuideBinder.bind(entity)
        bindCategory(entity.categoryId)
        bindAddress(entity.itemAddress)
    }

    /**
     * Only payloads[0] is read, and the rest of the row keeps what the last full bind drew.
     */
    override fun bindWithPayload(position: Int, t: AudioListView, payloads: List<Any>) {
        // the first payload is a list whose first element is the distance from the user
        audioGuideBinder.rebindDistanceFromUser((payloads[0] as ArrayList<Any>)[0] as Meter)
    }

    private fun bindCategory(categoryId: Int) {
        // The safe-call lookup means layouts without a category_icon view skip this step.
        itemView.findViewById<ImageView>(R.id.category_icon)?.apply {
            // Zero means no category. The icon is hidden explicitly so a reused holder does not
            // keep showing an earlier row's icon.
            if (categoryId != 0) {
                showView()
                BaseTreespotApplication.imageManager.loadCategoryIcon(categoryId, this)
            } else {
                hideView()
            }
        }
    }

    private fun bindAddress(itemAddress: String) {
        itemView.findViewById<TextView>(R.id.item_address)?.apply {
            // An empty address hides the field, so a reused holder never shows a previous row's
            // address.
            if (itemAddress.isNotEmpty()) {
                showView()
                text = itemAddress
            } else {
                hideView()
            }
        }
    }

}
