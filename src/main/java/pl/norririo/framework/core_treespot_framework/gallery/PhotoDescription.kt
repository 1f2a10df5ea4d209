/*
 * Carries a photo's author and title as a Parcelable value.
 */
package pl.norririo.framework.core_treespot_framework.gallery

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class PhotoDescription(
    val author: String,
    val title: String
) : Parcelable
