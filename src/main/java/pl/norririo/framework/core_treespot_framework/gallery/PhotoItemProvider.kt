/*
 * Defines a parcelable photo source whose suspending load returns photo items, so it can travel in
 * a Bundle.
 */
package pl.norririo.framework.core_treespot_framework.gallery

import android.os.Parcelable

import pl.norririo.library.photo_gallery_library.PhotoItem

interface PhotoItemProvider : Parcelable {
    suspend fun loadPhotoItems(): Collection<@JvmSuppressWildcards PhotoItem>
}
