/*
 * Opens a browser at the push bundle's "url" string; a null bundle or missing url does nothing.
 */
package pl.norririo.treespot.powiat_namyslowski.push

import android.content.Context
import android.os.Bundle

import pl.norririo.library.android_utils_library.openBrowser

class BackgroundPush(val bundle: Bundle?) {
    fun resolve(context: Context) {
        bundle?.getString("url")?.let {
            context.openBrowser(it)
        }
    }
}
