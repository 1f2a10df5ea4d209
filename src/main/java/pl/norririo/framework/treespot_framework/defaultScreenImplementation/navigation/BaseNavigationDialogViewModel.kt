package pl.norririo.framework.treespot_framework.defaultScreenImplementation.navigation

import androidx.lifecycle.ViewModel
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core_treespot_framework.router.navigation.TripNavigationType

/** The navigation the user asked for on a trip's screen. */
class BaseNavigationDialogViewModel : ViewModel() {
    val navigationRelay = RxRelay<TripNavigationType>()
}
