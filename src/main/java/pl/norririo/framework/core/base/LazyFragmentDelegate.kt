/*
 * Caches a value produced on the first read of a Fragment property and drops it when the
 * fragment's view lifecycle reaches ON_DESTROY, so the first read after the view is recreated
 * produces a fresh value.
 */
package pl.norririo.framework.core.base

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class LazyFragmentDelegate<T>(val producer: () -> T) : ReadOnlyProperty<Fragment,T>{

    private var cachedValue : T? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {

        val cached = cachedValue

        if(cached != null){
            return cached
        }

        // viewLifecycleOwner throws when the fragment has no view, so the first read must happen
        // while the view exists.
        val owner = thisRef.viewLifecycleOwner

        owner.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                cachedValue = null
            }
        })

        cachedValue = producer.invoke()
        return cachedValue!!
    }

}
