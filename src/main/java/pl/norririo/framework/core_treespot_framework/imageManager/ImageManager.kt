/*
 * Each loader asks UrlProvider for the picture's URL and passes it to one shared load step, so all
 * pictures get the same placeholder.
 */
package pl.norririo.framework.core_treespot_framework.imageManager

import android.widget.ImageView
import com.bumptech.glide.Glide
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication

/**
 * Loads the content server's pictures into image views, the app's placeholder showing until they
 * arrive.
 */
object ImageManager {
    fun loadCategoryIcon(categoryId: Int, imageView: ImageView) =
        load(UrlProvider.getCategoryIconUrl(categoryId), imageView)

    /**
     * The default size is read from the settings at each call.
     */
    fun loadItemPicture(id: Int, imageView: ImageView, size: ImageSize = BaseTreespotApplication.settings.defaultPhotoSize) =
        load(UrlProvider.getItemPictureUrl(id, size), imageView)

    fun loadQuestPicture(id: Int, imageView: ImageView) = load(UrlProvider.getQuestPictureUrl(id), imageView)

    fun loadQuestLevelPicture(id: Int, imageView: ImageView) = load(UrlProvider.getQuestLevelPictureUrl(id), imageView)

    private fun load(url: String, imageView: ImageView) {
        // Glide ties the request to the view's lifecycle and replaces any earlier request on the
        // same view.
        Glide.with(imageView).load(url).placeholder(BaseTreespotApplication.settings.placeHolderDrawable).into(imageView)
    }
}
