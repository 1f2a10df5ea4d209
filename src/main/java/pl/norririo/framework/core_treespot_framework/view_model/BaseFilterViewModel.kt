package pl.norririo.framework.core_treespot_framework.view_model

import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import pl.norririo.framework.core.RxRelay.RxRelay

/**
 * A list screen's model: its title, the name typed in its search, and whether it is processing
 * (filtering or loading) its list.
 */
open class BaseFilterViewModel : ViewModel() {
    val titleProvider = RxRelay<String>()
    val nameFilterRelay = RxRelay<CharSequence>()
    val processingStateRelay = RxRelay<Boolean>()

    val processingState: Observable<Boolean> get() = processingStateRelay.observable
    val processingStateEmitter: Observable<Boolean> get() = processingStateRelay.observable.distinctUntilChanged()
}
