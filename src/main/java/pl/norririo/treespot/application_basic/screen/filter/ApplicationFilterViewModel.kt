/*
 * Builds the filter models for the filter screen from a category type and publishes them through
 * the inherited filterViewModelSubject. For trips, the loaded categories are joined with the
 * longest trip length and longest trip duration, then turned into three pickers. Callers always
 * get the same subject back, whatever the type, so they subscribe to it rather than to a fresh
 * stream.
 */
package pl.norririo.treespot.application_basic.screen.filter

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_framework.baseViewModel.TreespotFilterViewModel
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.ExpandableItemCategory
import pl.norririo.framework.treespot_framework.filterAndSort.FilterModelType

class ApplicationFilterViewModel : TreespotFilterViewModel() {

    /**
     * A BehaviorSubject replays its latest list to each new subscriber, so a late observer still
     * sees the current category selection.
     */
    val selectedCategoriesEmitter: Subject<List<ExpandableItemCategory>> = BehaviorSubject.create()

    /**
     * Returns filterViewModelSubject for every type. Types outside PLACE, TRIP and EVENT add
     * nothing to it.
     */
    override fun loadFilterModels(type: CategoryType): Observable<List<FilterModelType>> {
        when (type) {
            CategoryType.PLACE -> {
                loadCategoriesForFilterDialog(type)
            }
            CategoryType.TRIP -> {
                loadCategoriesForFilterDialog(type)
                        .map {
                            // The maximum length and duration are read again inside the map for
                            // each category emission, not once up front.
                            Triple(it, loadMaxTripLength(), loadMaxTripDuration())
                        }
                        .map {
                            // The order is fixed: category dialog, then distance picker, then
                            // duration picker.
                            listOf<FilterModelType>(
                                    FilterModelType.CategoryDialog(it.first),
                                    FilterModelType.TripDistancePicker(it.second),
                                    FilterModelType.TripDurationPicker(it.third)
                            )
                        }
                        .map { linkToTripFilterModels(it) }
                        .subscribe(filterViewModelSubject)
            }
            CategoryType.EVENT -> loadCategoriesForFilterDialog(type)
            else -> {
            }
        }

        return filterViewModelSubject
    }
}
