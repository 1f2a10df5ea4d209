package pl.norririo.framework.core_treespot_framework.collectionSort

/**
 * A way to sort a list, named by key so that a picked CollectionSortOption finds it again.
 */
class CollectionComparator<T>(val key: String, val comparator: Comparator<T>) {
    fun createCollectionSortOption() = CollectionSortOption(key)
}

/** A picked sort order: the key of its CollectionComparator. */
data class CollectionSortOption(val key: String)
