/*
 * Builds a list screen's filter panel from the filter models that the view model loads for the
 * category type in the arguments, and hands the picked options to the host activity. Each time
 * models arrive, the panel is emptied and rebuilt through the abstract create methods that a
 * subclass implements. The base class only clears filterViews; the subclass fills it while
 * creating views. On apply, each registered view is asked for its option, nulls are dropped, and
 * the rest pass through linkBeforeFiltersAdded before reaching a Filterable activity.
 */
package pl.norririo.framework.treespot_framework.filterAndSort

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.appyvet.materialrangebar.RangeBar
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core_treespot_framework.sortAndFilter.Filterable
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.baseViewModel.TreespotFilterViewModel
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.ItemCategoryWithChilds
import pl.norririo.framework.treespot_framework.extensions.getCategoryType
import pl.norririo.framework.treespot_framework.filterAndSort.filterDialogs.BaseFilterCategoryDialog
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

/**
 * A list screen's filter panel: shows a view for each filter of the arguments' category type in
 * filter_menu, and on filter_apply hands the options those views set to the activity.
 */
abstract class TreespotFilterFragment : AbstractPostFragment() {

    abstract val filterViewModel: TreespotFilterViewModel
    abstract val layoutId: Int
    abstract var categoryFilterDialog: BaseFilterCategoryDialog
    abstract val defaultSmallLabelSize: Int
    abstract val defaultBigLabelSize: Int
    /** A layout whose root is a RangeBar. */
    val tripLengthBarLayoutId: Int = R.layout.trip_length_bar
    /**
     * Cleared before each rebuild, so views of an earlier model list are never asked for options.
     */
    val filterViews: MutableList<FilterTitledView> = mutableListOf()

    abstract fun createCategoryDialog(categories: List<ItemCategoryWithChilds>)
    abstract fun createLabel(text: String, groupView: ViewGroup, textSpSize: Int)
    abstract fun createViewsBasedOnFilterModelType(filterTypes: List<FilterModelType>, parentView: ViewGroup)
    abstract fun createTripRangePicker(maxLength: Int): RangeBar
    abstract fun createButton(
        text: String, groupView: ViewGroup, textSpSize: Int, callback: ((View) -> Unit)?, titleEmitter: Observable<String>?
    ): TextView
    abstract fun tryToRetainDialog()
    abstract fun linkToFilterModels(filterModels: List<FilterModelType>): List<FilterModelType>

    /** Changes the options gathered from the filter views before they are applied. */
    open fun linkBeforeFiltersAdded(filterOptions: List<FilterOption>): List<FilterOption> = filterOptions

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments or no stored type, CategoryType.ERROR is passed to the view model.
        val type = arguments?.getCategoryType() ?: CategoryType.ERROR
        // Models are observed on the main thread because the callback removes and creates views.
        // The subscription is added to compositeDisposable.
        filterViewModel.loadFilterModels(type).observeOn(AndroidSchedulers.mainThread()).subscribe { models ->
            filterViews.clear()
            // Old views are removed before new ones are made, so repeated emissions do not stack
            // panels.
            view.findViewById<ViewGroup>(R.id.filter_menu).removeAllViews()
            // The subclass may reorder, drop or add models in linkToFilterModels before any view
            // is built.
            createViewsBasedOnFilterModelType(linkToFilterModels(models), view.findViewById(R.id.filter_menu))
        }.addTo(compositeDisposable)
        // If the activity is not Filterable, the click does nothing. For example, views returning
        // A, null and B apply [A, B], as changed by linkBeforeFiltersAdded.
        view.findViewById<View>(R.id.filter_apply).setOnClickListener {
            (activity as? Filterable)?.applyFilterOptions(linkBeforeFiltersAdded(filterViews.mapNotNull { it.gatherFilterOptions() }))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The subclass's dialog handling runs before the superclass saves the fragment's state.
        tryToRetainDialog()
        super.onSaveInstanceState(outState)
    }
}
