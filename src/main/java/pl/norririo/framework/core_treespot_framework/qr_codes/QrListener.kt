package pl.norririo.framework.core_treespot_framework.qr_codes

import android.app.Activity
import com.google.zxing.integration.android.IntentResult

/** Gets what the QR scanner read; the result is null when the activity result was not a scan. */
interface QrListener {
    fun obtainQrCode(activity: Activity, result: IntentResult?)
}
