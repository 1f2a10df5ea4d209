package pl.norririo.treespot.extensions_rx

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/** Subscribes with the given handler; an error is thrown on, not swallowed. */
fun <T> Observable<T>.subscribeOrThrow(onNext: (T) -> Unit): Disposable = subscribe(onNext) { throw it }
