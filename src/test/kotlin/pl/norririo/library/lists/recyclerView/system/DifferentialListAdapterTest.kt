/*
 * Robolectric tests of the change notifications of two list adapters. An adapter data observer
 * records each insert, remove, change and move as text. DifferentialListAdapter gets a first list,
 * the recorder is attached, and a second list is submitted. AutoNotifyRecyclerAdapter is checked
 * the same way for the payload it sends with a changed row.
 */
package pl.norririo.library.lists.recyclerView.system

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.norririo.library.baseEntity.Entity
import pl.norririo.library.lists.recyclerView.normal.AutoNotifyRecyclerAdapter
import pl.norririo.library.lists.recyclerView.normal.BaseViewHolder
import pl.norririo.library.lists.recyclerView.normal.ViewHolderManager

@RunWith(RobolectricTestRunner::class)
class DifferentialListAdapterTest {

    /**
     * The id is passed on to Entity; the name lets two rows with the same id differ in content.
     */
    private data class Row(override val id: Int, val name: String) : Entity(id)

    /**
     * Creates plain views that bind nothing, since only the notifications are checked.
     */
    private val manager = object : ViewHolderManager<Row>() {
        override fun createViewHolder(viewType: Int, parent: ViewGroup?) =
            object : BaseViewHolder<Row>(View(parent!!.context)) {
                override fun bind(position: Int, entity: Row) = Unit
            }
    }

    private val events = mutableListOf<String>()

    /**
     * Writes each callback as text with its start and count, and the payload for changes.
     */
    private fun RecyclerView.Adapter<*>.record() = registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
        override fun onItemRangeInserted(start: Int, count: Int) { events += "insert $start+$count" }
        override fun onItemRangeRemoved(start: Int, count: Int) { events += "remove $start+$count" }
        override fun onItemRangeChanged(start: Int, count: Int, payload: Any?) { events += "change $start+$count $payload" }
        override fun onItemRangeMoved(from: Int, to: Int, count: Int) { events += "move $from>$to" }
    })

    /**
     * The loop idles the main looper every 5 ms so pending work there can run, until the commit
     * callback fires or 5 s pass; assertTrue then fails on a timeout.
     */
    private fun DifferentialListAdapter<Row>.submitAndWait(list: List<Row>) {
        var committed = false
        submitList(list) { committed = true }
        val deadline = System.currentTimeMillis() + 5000
        while (!committed && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue(committed)
    }

    @Test
    fun rowsAreMatchedByIdSoOnlyChangedRowsAreNotified() {
        val adapter = DifferentialListAdapter(manager)
        adapter.submitAndWait(listOf(Row(1, "a"), Row(2, "b"), Row(3, "c")))
        // Recording starts after the first list is committed, so only the changes made by the
        // second list are seen.
        adapter.record()
        adapter.submitAndWait(listOf(Row(1, "a"), Row(3, "C"), Row(4, "d")))
        // Ids 1, 2, 3 become 1, 3, 4. Id 4 is inserted at position 3, after the old last row. Id 3
        // stays the same row with a new name, so it is a change at its old position 2 with no
        // payload. Id 2 is removed at 1, and id 1, unchanged, sends nothing.
        assertEquals(listOf("insert 3+1", "change 2+1 null", "remove 1+1"), events)
        assertEquals(listOf("a", "C", "d"), adapter.currentList.map { it.name })
    }

    @Test
    fun autoNotifyAdapterSendsThePayloadOfAChangedRow() {
        val adapter = object : AutoNotifyRecyclerAdapter<Row>(manager, false) {
            // The payload of a changed row is its new name.
            override val payloadCreator: (Row, Row) -> Any = { _, newItem -> newItem.name }
        }
        adapter.items = listOf(Row(1, "a"), Row(2, "b"))
        adapter.record()
        adapter.items = listOf(Row(1, "a"), Row(2, "B"))
        // Only row 2 changed, at position 1, so one change event carries its new name B.
        assertEquals(listOf("change 1+1 B"), events)
    }
}
