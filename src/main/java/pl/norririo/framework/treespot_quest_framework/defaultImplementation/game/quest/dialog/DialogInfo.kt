package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.dialog

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** What a game dialog shows: its title, message, buttons and picture; 0 for a part it lacks. */
class DialogInfo(
    val dialogType: DialogType? = null,
    @StringRes val titleRes: Int = 0,
    @StringRes val msgRes: Int = 0,
    @StringRes val positiveRes: Int = 0,
    @StringRes val negativeRes: Int = 0,
    @DrawableRes val iconRes: Int = 0
)
