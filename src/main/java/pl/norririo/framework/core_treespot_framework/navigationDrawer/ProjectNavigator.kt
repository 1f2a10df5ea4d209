package pl.norririo.framework.core_treespot_framework.navigationDrawer

import android.content.Context
import android.os.Bundle

/** Opens the screen that a tag names. */
interface ProjectNavigator {
    operator fun invoke(context: Context, tag: ActionTag, bundle: Bundle?)

    /** Does nothing without a context, as from a fragment that is no longer attached. */
    operator fun invoke(context: Context?, tag: ActionTag) {
        if (context != null) invoke(context, tag, null)
    }
}
