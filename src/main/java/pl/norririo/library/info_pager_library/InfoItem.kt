package pl.norririo.library.info_pager_library

import androidx.annotation.DrawableRes

/**
 * One page of an info pager: an icon and what a click on it does.
 */
class InfoItem(@DrawableRes val drawableId: Int, val onClick: () -> Unit)
