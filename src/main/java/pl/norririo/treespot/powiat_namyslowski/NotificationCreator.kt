/*
 * Supplies the notification channel, small icon, accent colour and title from app resources to
 * AbstractNotificationCreator. The title and the channel name both use the app name.
 */
package pl.norririo.treespot.powiat_namyslowski

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import rx_fcm.Message
import rx_fcm.client.AbstractNotificationCreator

object NotificationCreator : AbstractNotificationCreator() {
    override fun getChannelId(): String {
        return BaseTreespotApplication.application.getString(R.string.channel_id)
    }

    override fun getSmallIconResId(): Int {
        return R.drawable.ic_notification
    }

    override fun getTitle(): String {
        return BaseTreespotApplication.application.getString(R.string.app_name)
    }

    override fun getBaseNotColor(): Int {
        return BaseTreespotApplication.getColor(R.color.colorAccent)
    }

    override fun getChannelName(): String {
        return BaseTreespotApplication.application.getString(R.string.app_name)
    }

    override fun parseNotificationData(it: Message) {

        // Only prints the payload keys and the sender; the message data is not otherwise used.
        println("PUSH IN PARSER ${it.payload().keys.toList()} ${it.from()}")
    }

}
