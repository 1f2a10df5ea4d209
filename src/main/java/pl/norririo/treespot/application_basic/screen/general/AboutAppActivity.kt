/*
 * Web view activity variant whose content fragment is the about-app fragment.
 */
package pl.norririo.treespot.application_basic.screen.general

import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment

open class AboutAppActivity :WebViewActivity(){
    override var dataFragment: AbstractPostFragment = AboutAppFragment()
}
