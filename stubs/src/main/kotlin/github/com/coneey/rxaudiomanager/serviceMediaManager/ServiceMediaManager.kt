// Stand-in for github.com.coneey.rxaudiomanager, which no registry serves: a small replacement, written from
// its callers, that plays through android.media.MediaPlayer.
package github.com.coneey.rxaudiomanager.serviceMediaManager

import android.content.Context
import github.com.coneey.rxaudiomanager.simpleMediaManager.SimpleMediaManager

/** The player for audio that goes on while screens change: it holds the application context only. */
class ServiceMediaManager(context: Context) : SimpleMediaManager(context.applicationContext)
