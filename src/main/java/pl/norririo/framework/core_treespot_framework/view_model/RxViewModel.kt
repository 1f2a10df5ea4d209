package pl.norririo.framework.core_treespot_framework.view_model

import androidx.lifecycle.ViewModel

/**
 * The base of the framework's view models that hand out Rx streams.
 */
open class RxViewModel : ViewModel()
