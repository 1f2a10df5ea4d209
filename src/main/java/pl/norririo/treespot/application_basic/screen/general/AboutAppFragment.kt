/*
 * Supplies the about-app fragment, restyling the inherited web view decorator and choosing the
 * base about-app layout.
 */
package pl.norririo.treespot.application_basic.screen.general

import pl.norririo.framework.core.decorators.WebViewDecorator
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.aboutApp.BaseAboutAppFragment

class AboutAppFragment : BaseAboutAppFragment()
{
    /**
     * Built once from the parent's decorator, with left-aligned text, line spacing 2 and font size
     * 14.
     */
    override val defaultDecorator: WebViewDecorator =
        super.defaultDecorator.setTextAligment("left").setLineSpace(2).setFontSize("14")

    override val layoutId: Int
        get() = R.layout.base_about_app_fragment_layout
}
