/*
 * Inflates layoutId and writes the arguments' version into application_version. When the arguments
 * carry a slug, it fetches that slug's page from the front site on an I/O thread. The page is
 * wrapped by the decorator and loaded into about_web_view on the main thread. The subscription
 * goes into the fragment's composite disposable.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.aboutApp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.net.URL
import java.net.URLEncoder
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core.decorators.WebViewDecorator
import pl.norririo.framework.core.extensions.getVersion
import pl.norririo.framework.core_database.language.LanguageManager
import pl.norririo.framework.core_treespot_framework.BuildConfig
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.extensions.getSlug

/**
 * The about-app page: the version the arguments carry, and the content server's page named by their
 * slug, in the current language, shown through the decorator in the app's web view font.
 */
open class BaseAboutAppFragment : AbstractPostFragment() {

    open val layoutId: Int get() = R.layout.base_about_app_fragment_layout

    /**
     * A getter, so each access builds a new decorator from the current font settings.
     */
    open val defaultDecorator: WebViewDecorator
        get() = BaseTreespotApplication.settings.fontSettings.let {
            WebViewDecorator().setFont(it.WEB_VIEW_FONT_PATH, it.WEB_VIEW_FONT).setFontColor(it.WEB_VIEW_FONT_COLOR)
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.application_version).text = arguments?.getVersion()
        // Without arguments or a slug, nothing is fetched and the web view stays empty.
        val slug = arguments?.getSlug() ?: return
        // The slug is URL-encoded so that spaces or ampersands in it cannot break the query; for
        // example, "about us" becomes "about+us".
        val url = "${BuildConfig.FRONT_SITE}page?slug=${URLEncoder.encode(slug, "UTF-8")}&lang=${LanguageManager.currentLocale?.language}"
        // readText blocks, hence Schedulers.io(); the empty error handler means a failed fetch
        // leaves the web view as it was.
        Single.fromCallable { URL(url).readText() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ page ->
                view.findViewById<WebView>(R.id.about_web_view)
                    .loadDataWithBaseURL(null, defaultDecorator.build(page), "text/html", "UTF-8", null)
            }, {})
            .addTo(compositeDisposable)
    }
}
