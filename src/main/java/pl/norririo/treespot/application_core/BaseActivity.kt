package pl.norririo.treespot.application_core

import android.content.Intent
import com.google.zxing.integration.android.IntentIntegrator
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication

abstract class BaseActivity : BottomBarActivity() {

    /**
     * Lazy, so the application is attached before its provider is asked.
     */
    override val inflater by lazy {
        (application as BaseTreespotApplication).getCoreInflaterProvider(this).withToolbar(R.layout.toolbar)
    }

    /** A scan started from this screen (the intro's QR tile) goes to the app's QR listener, as on the list screens. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        (application as BaseTreespotApplication).qrListener.obtainQrCode(this, IntentIntegrator.parseActivityResult(requestCode, resultCode, data))
        super.onActivityResult(requestCode, resultCode, data)
    }
}
