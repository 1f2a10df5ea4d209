package pl.norririo.framework.core.RxRelay

import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable

/**
 * Holds the last pushed value and hands it, then every later one, to each subscriber. It never
 * errors or completes.
 */
class RxRelay<T>(transform: (Observable<T>) -> Observable<T> = { it }) {

    private val relay = BehaviorRelay.create<T>()

    /** The relay's values as transform makes them, e.g. starting with a first value. */
    val observable: Observable<T> = transform(relay)

    fun pushToRelay(value: T) = relay.accept(value)
}
