// Stand-in for github.com.coneey.rxaudiomanager, which no registry serves: a small replacement, written from
// its callers, that plays through android.media.MediaPlayer.
package github.com.coneey.rxaudiomanager

import android.content.Context
import github.com.coneey.rxaudiomanager.serviceMediaManager.ServiceMediaManager
import github.com.coneey.rxaudiomanager.simpleMediaManager.SimpleMediaManager

object MediaManagerFactory {
    @JvmStatic
    fun getMediaManager(context: Context?) = SimpleMediaManager(context)

    @JvmStatic
    fun getServiceMediaManager(context: Context) = ServiceMediaManager(context)
}
