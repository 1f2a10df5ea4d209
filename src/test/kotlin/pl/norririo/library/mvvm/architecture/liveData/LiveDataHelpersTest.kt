/*
 * Robolectric tests of LiveData helpers and CoroutineViewModel, with a small view model acting as
 * the observers' owner. They cover one-time events, skipping nulls, scanMap folding results into
 * state, start running doStart only once, and which failures count as no internet connection.
 */
package pl.norririo.library.mvvm.architecture.liveData

import android.os.Looper
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.norririo.library.lifecycledObject.LifecycledObject
import pl.norririo.library.mvvm.architecture.error.RequestFailure
import pl.norririo.library.mvvm.architecture.viewModel.CoroutineViewModel
import java.net.UnknownHostException

@RunWith(RobolectricTestRunner::class)
class LiveDataHelpersTest {

    /**
     * Counts doStart calls so that the once-only rule of start can be checked.
     */
    private class Owner : CoroutineViewModel() {
        var starts = 0
        override fun doStart() {
            starts++
        }
    }

    private val owner = Owner()

    @Test
    fun postedEventIsHandledOnceEvenWhenObservedAgain() {
        val events = MutableLiveData<LifecycledObject<String>>()
        val seen = mutableListOf<String>()
        events.observeEvent(owner) { seen += it }
        postEvent(events, "play")
        // Idling delivers what postEvent sent. The second observer then gets the same
        // LifecycledObject, already handled, so seen keeps its one entry.
        shadowOf(Looper.getMainLooper()).idle()
        events.observeEvent(owner) { seen += "again $it" }
        assertEquals(listOf("play"), seen)
    }

    @Test
    fun observeSkipNullSkipsNullValues() {
        val data = MutableLiveData<String?>()
        val seen = mutableListOf<String?>()
        data.observeSkipNull(owner) { seen += it }
        // The null never reaches the callback; only a does.
        data.value = null
        data.value = "a"
        assertEquals(listOf("a"), seen)
    }

    @Test
    fun scanMapFoldsEachResultIntoTheLastStateFromTheDefault() {
        val state = MediatorLiveData<Int>()
        val results = MutableLiveData<Int>()
        // From 10, result 1 gives 10*2+1 = 21 and result 2 gives 21*2+2 = 44. The state is
        // observed so the mediator is active and takes values from its source.
        state.scanMap(10, results) { last, result -> last * 2 + result }
        state.observe(owner) {}
        results.value = 1
        results.value = 2
        assertEquals(44, state.value)
    }

    @Test
    fun startRunsDoStartOnlyOnce() {
        // The second start leaves the count at 1.
        owner.start()
        owner.start()
        assertEquals(1, owner.starts)
    }

    @Test
    fun unreachableHostMeansNoInternetConnection() {
        assertEquals(true, RequestFailure(UnknownHostException()).noInternetConnection)
        assertEquals(false, RequestFailure(IllegalStateException()).noInternetConnection)
    }
}
