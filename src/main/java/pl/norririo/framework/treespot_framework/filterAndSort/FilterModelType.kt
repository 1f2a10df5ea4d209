package pl.norririo.framework.treespot_framework.filterAndSort

import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.ItemCategoryWithChilds
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import io.reactivex.Observable
import pl.norririo.library.units_library.time.Minute

/** A filter a filter panel offers. */
sealed class FilterModelType {
    class CategoryDialog(val categories: List<ItemCategoryWithChilds>) : FilterModelType()
    class TripDistancePicker(val longestTrip: Int) : FilterModelType()
    class TripDurationPicker(val longestTripDuration: Minute) : FilterModelType()
    object MonthDialog : FilterModelType()
}

/** A filter's view: the option it sets (null for none) and the title of its button. */
interface FilterTitledView {
    fun gatherFilterOptions(): FilterOption?
    fun getButtonTitleEmitter(): Observable<String>
}
