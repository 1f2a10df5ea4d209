/*
 * Stores and reads a photo item provider in a Bundle under one fixed private key.
 */
package pl.norririo.framework.core_treespot_framework.gallery

import android.os.Bundle

private const val BUNDLE_KEY: String = "photo_item_provider"

fun Bundle.putPhotoProvider(provider: PhotoItemProvider): Bundle {
    putParcelable(BUNDLE_KEY, provider)
    return this
}

fun Bundle.getPhotoProvider(): PhotoItemProvider {
    // Throws when no provider was stored under the key.
    return getParcelable(BUNDLE_KEY)!!
}
