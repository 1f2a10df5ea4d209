package pl.norririo.library.lists.recyclerView.normal

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import pl.norririo.library.lists.recyclerView.ScreenModelTag

/**
 * A list whose rows come from a ViewHolderManager, with a view type per row. A row click reports
 * the row's view type, its position and its item.
 */
open class MultiViewRecyclerAdapter<T>(private val viewHolderManager: ViewHolderManager<T>) :
    RecyclerView.Adapter<BaseViewHolder<T>>() {

    private var onViewClicked: ((Int, Int, T) -> Unit)? = null

    var items: List<T> = emptyList()
        set(value) {
            val oldItems = field
            field = value
            onItemsChanged(oldItems, value)
        }

    fun setOnViewClicked(listener: (viewType: Int, position: Int, item: T) -> Unit) {
        onViewClicked = listener
    }

    /**
     * Shows each list that the emitter gives, on the main thread, until the list view leaves the
     * window. A list tagged SCROLL_TO_TOP is shown from its first row.
     */
    fun populateList(
        emitter: Flowable<Pair<MutableList<T>, ScreenModelTag>>,
        recyclerView: RecyclerView
    ): Disposable {
        val disposable = emitter.observeOn(AndroidSchedulers.mainThread()).subscribe { (list, tag) ->
            items = list
            if (tag == ScreenModelTag.SCROLL_TO_TOP) recyclerView.scrollToPosition(0)
        }
        recyclerView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = Unit
            override fun onViewDetachedFromWindow(v: View) = disposable.dispose()
        })
        return disposable
    }

    @SuppressLint("NotifyDataSetChanged")
    protected open fun onItemsChanged(oldItems: List<T>, newItems: List<T>) = notifyDataSetChanged()

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = viewHolderManager.getType(items[position], position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<T> =
        viewHolderManager.createViewHolder(viewType, parent).also { holder ->
            holder.itemView.setOnClickListener {
                val position = holder.adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onViewClicked?.invoke(holder.itemViewType, position, items[position])
                }
            }
        }

    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int) =
        holder.bind(position, items[position])

    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) holder.bind(position, items[position])
        else holder.bindWithPayload(position, items[position], payloads)
    }
}
