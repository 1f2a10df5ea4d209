package pl.norririo.framework.core_treespot_framework.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Shows a description: links open in the browser, and the panel around the page is laid out again
 * once the page has its height.
 */
class CustomWebViewClient(private val context: Context?, private val panel: View?) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        context?.startActivity(Intent(Intent.ACTION_VIEW, request?.url ?: return false))
        return true
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        panel?.requestLayout()
    }
}
