/*
 * Fragment that shows the fragment_audioguide layout. Everything else comes from
 * ArgumentProcessorFragment, and the restore override only calls the superclass.
 */
package pl.norririo.treespot.application_audioguide

import android.os.Bundle
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment

class AudioguideFragment : ArgumentProcessorFragment() {

    override val layoutId: Int = R.layout.fragment_audioguide

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
    }
}
