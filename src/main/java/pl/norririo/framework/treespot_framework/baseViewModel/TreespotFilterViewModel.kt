package pl.norririo.framework.treespot_framework.baseViewModel

import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import pl.norririo.framework.core_treespot_framework.collectionSort.CollectionSortOption
import pl.norririo.framework.core_treespot_framework.view_model.BaseFilterViewModel

/**
 * The filters and the sort order of a list or map screen.
 */
open class TreespotFilterViewModel : BaseFilterViewModel() {
    /** The sort orders picked, first found first used. */
    val pickedCollectionSortSubject: Subject<List<CollectionSortOption>> = BehaviorSubject.create()
}
