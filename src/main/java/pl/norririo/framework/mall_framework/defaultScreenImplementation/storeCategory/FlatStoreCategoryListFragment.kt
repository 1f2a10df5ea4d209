/*
 * Shows store categories in a RecyclerView. A subclass supplies the view model and view holder
 * manager. loadCategories asks the view model for categories matching a builder, and populateList
 * binds a fresh adapter to the list and subscribes to the results. Only Loaded states reach the
 * adapter, after passing through the onPopulateList hook.
 */
package pl.norririo.framework.mall_framework.defaultScreenImplementation.storeCategory

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.mall_framework.entity.StoreCategory
import pl.norririo.framework.treespot_database.sqlBuilder.mall.StoreCategorySqlBuilder
import pl.norririo.framework.treespot_framework.R
import pl.norririo.library.lists.recyclerView.normal.MultiViewRecyclerAdapter
import pl.norririo.library.lists.recyclerView.normal.ViewHolderManager

/**
 * Fragment responsible for displaying list of store categories.
 */
abstract class FlatStoreCategoryListFragment : ArgumentProcessorFragment() {
    override val layoutId = R.layout.base_fragment_list

    /**
     * Loads the categories matching [sqlBuilder] and shows them in the list
     */
    fun loadCategories(sqlBuilder: StoreCategorySqlBuilder = StoreCategorySqlBuilder().withAll()) {
        // Needs the fragment view to exist, because populateList calls requireView, which throws
        // before the view is created.
        populateList(viewModel.loadStoreCategories(sqlBuilder))
    }

    /**
     * Every call creates a new adapter and adds a new subscription; earlier subscriptions stay in
     * compositeDisposable until it is cleared.
     */
    private fun populateList(categoriesEmitter: Observable<out ListScreenModel<StoreCategory>>) {
        val adapter: MultiViewRecyclerAdapter<StoreCategory> = createAdapter()
        requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(context)

        // Results are observed on the main thread because they update the adapter. InProgress and
        // Failure states leave the current items unchanged.
        compositeDisposable.add(categoriesEmitter
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ categoryListScreenModel ->
                    if (categoryListScreenModel is ListScreenModel.Loaded) {
                        adapter.items = onPopulateList(
                                categoryListScreenModel.data
                        )
                    }
                }, {
                    // Stream errors are only printed, so the list keeps whatever it showed before.
                    it.printStackTrace()
                }))
    }

    /**
     * Creates adapter for categories
     */
    protected open fun createAdapter(): MultiViewRecyclerAdapter<StoreCategory> = MultiViewRecyclerAdapter(
            storeCategoryViewHolderManager
    )

    /**
     * Used by createAdapter to build and bind item views.
     */
    abstract val storeCategoryViewHolderManager: ViewHolderManager<StoreCategory>

    /**
     * Supplies loadStoreCategories, whose emitter populateList subscribes to.
     */
    abstract val viewModel: AbstractStoreCategoryViewModel

    /**
     * Method called just before [MultiViewRecyclerAdapter.items] is set, can be used to filter or alter the loaded items
     */
    protected open fun onPopulateList(
            categories: List<StoreCategory>
    ): List<StoreCategory> = categories
}
