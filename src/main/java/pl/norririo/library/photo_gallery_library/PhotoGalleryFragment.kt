/*
 * ViewPager2 pages are built in code by an inner adapter, and each page loads its bitmap in a
 * coroutine of the fragment's scope. load and onCreateView both go through show, which replaces
 * the adapter and jumps to the page stored in the arguments. pager is set only between
 * onCreateView and onDestroyView, so items given before that are only stored.
 */
package pl.norririo.library.photo_gallery_library

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * A swipeable gallery of photos, one a page, each with its title and description. The items are
 * handed over with [load], before or after the view exists; the instance is retained across
 * configuration changes so they stay.
 */
class PhotoGalleryFragment : Fragment() {

    /**
     * Runs on the main thread. Cancelling it in onDestroy also stops any photo loads still
     * running.
     */
    private val scope = MainScope()
    private var items: List<PhotoItem> = emptyList()
    private var pager: ViewPager2? = null

    init {
        @Suppress("DEPRECATION")
        retainInstance = true
    }

    fun load(photoItems: List<PhotoItem>) {
        // toList copies the list, so later changes to the caller's list don't reach the shown
        // pages.
        items = photoItems.toList()
        pager?.let { show(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ViewPager2(inflater.context).also { pager = it; show(it) }

    private fun show(pager: ViewPager2) {
        pager.adapter = Adapter(items)
        // The stored index is capped at the last page: with 3 items and an index of 7, the pager
        // opens at 2.
        pager.setCurrentItem(requireArguments().getInt(CURRENT_ITEM).coerceAtMost(items.size - 1), false)
    }

    override fun onDestroyView() {
        // After this, load only stores the items until a new view is created.
        pager = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private class Page(val root: LinearLayout) : RecyclerView.ViewHolder(root) {
        val image = ImageView(root.context)
        val title = TextView(root.context)
        val description = TextView(root.context)
        var job: Job? = null

        init {
            root.orientation = LinearLayout.VERTICAL
            root.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // A height of 0 with weight 1 gives the image all the height the title and description
            // leave.
            root.addView(image, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            root.addView(title)
            root.addView(description)
        }
    }

    private inner class Adapter(val items: List<PhotoItem>) : RecyclerView.Adapter<Page>() {
        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Page(LinearLayout(parent.context))

        override fun onBindViewHolder(holder: Page, position: Int) {
            val item = items[position]
            holder.title.text = item.title
            holder.title.visibility = if (item.title.isNullOrEmpty()) View.GONE else View.VISIBLE
            holder.description.text = item.description
            holder.description.visibility = if (item.description.isNullOrEmpty()) View.GONE else View.VISIBLE
            holder.image.setImageDrawable(null)
            // A recycled page would otherwise keep the old bitmap, or later get the bitmap of the
            // row it showed before. When get returns null, the image stays empty.
            holder.job?.cancel()
            holder.job = scope.launch { item.photo.get(holder.root.context)?.let(holder.image::setImageBitmap) }
        }
    }

    companion object {
        private const val CURRENT_ITEM = "current_item"

        fun newInstance(currentItem: Int) =
            PhotoGalleryFragment().apply { arguments = Bundle().apply { putInt(CURRENT_ITEM, currentItem) } }
    }
}
