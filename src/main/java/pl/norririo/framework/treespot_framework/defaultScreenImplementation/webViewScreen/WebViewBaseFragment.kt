/*
 * Inflates base_web_view_fragment and loads into its web_view the URL that getURL reads from the
 * arguments. A plain WebViewClient keeps link taps inside this view instead of handing them to
 * another app. With no arguments or no URL, the view stays blank.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.webViewScreen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.treespot_framework.R
import pl.norririo.library.android_utils_library.getURL

/** Shows the web page whose address the arguments carry; its links open in the same view. */
open class WebViewBaseFragment : AbstractPostFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.base_web_view_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<WebView>(R.id.web_view).apply {
            // Set before loadUrl so that the first page's redirects also stay in this view.
            webViewClient = WebViewClient()
            arguments?.getURL()?.let { loadUrl(it) }
        }
    }
}
