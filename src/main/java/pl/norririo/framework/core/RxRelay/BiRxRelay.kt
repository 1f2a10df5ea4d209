package pl.norririo.framework.core.RxRelay

import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * Turns each pushed input into an output with outputCreator, off the main thread. subject replays
 * the last input, so it can be pushed again (for example after the database changed).
 */
class BiRxRelay<I, O>(private val outputCreator: (I) -> O) {

    private val relay = BehaviorRelay.create<I>()

    val subject: Observable<I> = relay

    val observable: Observable<O> = relay.observeOn(Schedulers.io()).map { outputCreator(it) }

    fun pushToRelay(input: I) = relay.accept(input)
}
