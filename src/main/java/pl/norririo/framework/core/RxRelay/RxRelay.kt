package pl.norririo.framework.core.RxRelay

import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable

/**
 * Holds the last pushed value and hands it, then every later one, to each subscriber. It never
 * errors or completes.
 */
class RxRelay<T> {

    private val relay = BehaviorRelay.create<T>()

    val observable: Observable<T> = relay

    fun pushToRelay(value: T) = relay.accept(value)
}
