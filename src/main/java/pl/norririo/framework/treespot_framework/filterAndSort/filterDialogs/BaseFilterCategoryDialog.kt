/*
 * Shows a category picker in a dialog. The categories come from the activity's filter view model,
 * and the row manager holds the picks and turns them into a filter option. Because the view model
 * is scoped to the activity, this dialog shares it with the other fragments of that activity. Each
 * loaded list replaces the adapter's list after linkBeforeParentListSet, and each change of picks
 * calls onPickedCategoryStateChanged with the whole shown list.
 */
package pl.norririo.framework.treespot_framework.filterAndSort.filterDialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.baseViewModel.TreespotFilterViewModel
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.BaseCategoryRecyclerAdapter
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.ExpandableItemCategory
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

/**
 * A dialog to pick categories from the filter view model's categories, in category_list.
 */
abstract class BaseFilterCategoryDialog : DialogFragment() {

    abstract val layoutId: Int
    abstract val viewHolderManagerBase: BaseFilterCategoryViewHolderManager
    /**
     * The view model is fetched lazily on first use, since requireActivity throws while the dialog
     * is not attached.
     */
    val viewModel: TreespotFilterViewModel by lazy { ViewModelProviders.of(requireActivity())[TreespotFilterViewModel::class.java] }
    /**
     * The adapter starts with an empty list and is filled only when the view model emits a loaded
     * list.
     */
    private val adapter by lazy { BaseCategoryRecyclerAdapter(mutableListOf(), viewHolderManagerBase) }
    private val disposable = CompositeDisposable()

    /** Changes the categories before they are shown. */
    open fun linkBeforeParentListSet(parentList: List<ExpandableItemCategory>): List<ExpandableItemCategory> = parentList

    open fun onPickedCategoryStateChanged(list: List<ExpandableItemCategory>) {}

    /**
     * The picks are read from the list the adapter currently holds, which is empty before the
     * first load.
     */
    fun gatherFilterOptions(): FilterOption? = viewHolderManagerBase.gatherFilterOptions(adapter.parentList)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.category_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@BaseFilterCategoryDialog.adapter
        }
        viewHolderManagerBase.onPickedCategoryListChange = { onPickedCategoryStateChanged(adapter.parentList) }
        viewModel.categoryModelEmitter.observeOn(AndroidSchedulers.mainThread()).subscribe {
            // Only Loaded models change the list. Other states are ignored, so the last shown list
            // stays in place.
            if (it is ListScreenModel.Loaded) adapter.setParentList(linkBeforeParentListSet(it.data).toMutableList(), true)
        }.addTo(disposable)
    }

    override fun onDestroyView() {
        // clear, unlike dispose, leaves the container usable, so a recreated view can add its new
        // subscription.
        disposable.clear()
        super.onDestroyView()
    }
}
