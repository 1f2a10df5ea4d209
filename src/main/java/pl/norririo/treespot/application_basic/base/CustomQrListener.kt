package pl.norririo.treespot.application_basic.base

import android.app.Activity
import android.net.Uri
import com.google.zxing.integration.android.IntentResult
import pl.norririo.framework.core_treespot_framework.qr_codes.QrListener
import pl.norririo.framework.treespot_framework.extensions.startWithItemId
import pl.norririo.library.view_utils_library.toast
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.place.detail.ItemDetailActivity

/**
 * Opens the place that a scanned code names: its id is the last part of the code's address, as in
 * "http://tourism.example/pl/item/12". A cancelled scan opens nothing.
 */
class CustomQrListener : QrListener {
    override fun obtainQrCode(activity: Activity, result: IntentResult?) {
        val contents = result?.contents ?: return
        val itemId = Uri.parse(contents).lastPathSegment?.toIntOrNull()
        if (itemId != null) {
            activity.startWithItemId(itemId, ItemDetailActivity::class.java)
        } else {
            activity.toast(activity.getString(R.string.msg_wrong_qr_code))
        }
    }
}
