/*
 * Shorthand that builds a LazyFragmentDelegate from a producer, for use with Kotlin's by syntax.
 */
package pl.norririo.framework.core.base

@Suppress("UNUSED")
fun <T> lazyFragment(producer: () -> T) = LazyFragmentDelegate(producer)
