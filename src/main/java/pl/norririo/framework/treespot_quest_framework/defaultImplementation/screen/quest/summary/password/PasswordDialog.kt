/*
 * Shows a near-full-width dialog in which a password is filled in letter by letter in a horizontal
 * list, then hands the result to passwordListener. The partial text, with "_" marking unfilled
 * letters, and the complete password arrive as arguments. On recreation, the letters typed so far
 * come from saved state instead. PasswordAdapter reports each completed letter; the dialog then
 * rebuilds actualPassword, finds the next gap with findNextLetter and moves there through
 * ScrollToLetter and scroll. When no gap remains, or when save is tapped, the listener is called,
 * the keyboard is hidden and the dialog is dismissed.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.summary.password

import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.fragment_password.view.*
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.library.view_utils_library.hideKeyboard
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.library.view_utils_library.showKeyboard

class PasswordDialog : DialogFragment() {

    /**
     * Called when every letter is filled or when save is tapped. It is a plain field, so a dialog
     * recreated by the system starts with it null until the host sets it again.
     */
    var passwordListener: ((Password) -> Unit)? = null

    /**
     * Current letters joined into one string, gaps included. Save sends this value and
     * onSaveInstanceState stores it.
     */
    private var actualPassword: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onStart() {
        super.onStart()

        dialog?.let {
            val display = activity!!.windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)

            // The dialog takes 92% of the display width, e.g. 1080 px gives 993 px, and its height
            // follows the content.
            val width: Int = (size.x * 0.92f).toInt()

            it.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            it.window?.setBackgroundDrawableResource(android.R.color.transparent)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_password, container, false)
    }


    private fun doOnRecyclerReady(onReady: () -> Unit) {
        requireView().password_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    requireView().password_list.removeOnScrollListener(this)
                    onReady()
                }
            }
        })
    }

    /**
     * List setup happens here because this runs after every view creation, with a null bundle on
     * first show.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        val defaultPassword = arguments?.getString(fullPasswordTag) ?: ""
        // First show reads the partial password from arguments; a recreated dialog resumes from
        // the letters stored by onSaveInstanceState.
        val password = if (savedInstanceState == null) {
            arguments?.getString(passwordTag) ?: ""
        } else {
            savedInstanceState.getString(passwordRestore)
        }
        actualPassword = password ?: ""
        val adapter = PasswordAdapter(context!!, password ?: "", defaultPassword)
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().password_list.layoutManager = layoutManager
        requireView().password_list.adapter = adapter

        val scrollToLetter = ScrollToLetter(layoutManager, adapter)
        adapter.setLetterCompleted {
            // The callback yields the index of the letter just filled and the current list of
            // letters.
            val (index, listWithItems) = it
            // Joins the letters into one string, e.g. ["a","b","_"] becomes "ab_".
            actualPassword = listWithItems.fold(StringBuilder()) { acc, t ->
                acc.apply { append(t) }
            }.toString()
            val nextIndex = findNextLetter(index, listWithItems)
            // If a gap remains, the list moves there. Otherwise every letter is filled, so the
            // dialog reports the full password and closes.
            if (nextIndex != -1) {
                scrollToLetter(nextIndex)
            } else {
                passwordListener?.invoke(Password(password = defaultPassword, fullPassword = defaultPassword))
                context?.let { hideKeyboard(it, requireView()) }
                dismiss()
            }
        }

        // Opens on the first gap, e.g. "ab_d" gives 2. With no "_", the dialog neither scrolls nor
        // shows the keyboard.
        val firstIndex = password?.indexOf("_") ?: -1
        if (firstIndex != -1) {
            scrollToLetter(firstIndex)
            context?.showKeyboard()
        }

        // Save sends whatever has been typed so far, "_" gaps included.
        requireView().save.onClick {
            passwordListener?.invoke(Password(password = actualPassword, fullPassword = defaultPassword))
            context?.let { hideKeyboard(it, requireView()) }
            dismiss()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(passwordRestore, actualPassword)
    }


    // Keeps the given letter roughly centred among the visible items.
    private fun scroll(layoutManager: LinearLayoutManager, letterIndex: Int) {
        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()
        // Both halves come out as count/2 rounded down, e.g. first 0 and last 6 give 3 and 3. Then
        // letterIndex 2 jumps back to position 0 (only if the list has moved), while letterIndex 5
        // smooth-scrolls to 8 so that the letters after it stay in view.
        val visibleItemCount = last - first
        val firstHalf = (visibleItemCount / 2f).toInt()
        val secondHalf = if (visibleItemCount % 2 == 0) {
            (visibleItemCount - (visibleItemCount / 2f).toInt())
        } else {
            (visibleItemCount / 2)
        }

        if (letterIndex <= firstHalf) {
            if (first > 0) {
                requireView().password_list.apply {
                    val layoutManager = this.layoutManager
                    layoutManager?.scrollToPosition(0)
                }
            }
        } else {
            requireView().password_list.smoothScrollToPosition(letterIndex + secondHalf)
        }
    }


    /**
     * Result handed to passwordListener: the entered text and the full password from the
     * arguments.
     */
    class Password(val password: String, val fullPassword: String)


    companion object {
        /**
         * Argument and saved-state keys: passwordTag holds the partial text and fullPasswordTag
         * the complete one.
         */
        const val passwordTag = "PasswordDialog_password"
        const val fullPasswordTag = "PasswordDialog_fullPassword"
        const val passwordRestore = "PasswordDialog_passwordRestore"


        // Index of the first unfilled letter from the given index on, otherwise from the start; -1 if none.
        fun findNextLetter(index: Int, listWithItems: List<String>): Int {
            // Needs 0 ≤ index ≤ size, or subList throws. For example, ["a","_","b","_"] with index
            // 2 gives 3, while ["a","_","b","c"] with index 3 finds nothing after it and wraps
            // around to 1.
            val lastPart = listWithItems.subList(index, listWithItems.size).map { letter ->
                letter.contains("_")
            }
            return if (lastPart.none { it == true }) {
                listWithItems.mapIndexedNotNull { index, letter ->
                    if (letter.contains("_")) {
                        return@mapIndexedNotNull index
                    } else {
                        return@mapIndexedNotNull null
                    }
                }.firstOrNull() ?: -1
            } else {
                index + lastPart.indexOfFirst { it == true }
            }
        }
    }

    /**
     * Moves the list to a letter. For any letter but the first, it waits until the list next
     * settles to idle, then tells the adapter and positions around the preceding letter. Letter 0
     * is scrolled to at once, without notifying the adapter.
     */
    private inner class ScrollToLetter(private val layoutManager: LinearLayoutManager, private val adapter: PasswordAdapter) : (Int) -> Unit {
        override fun invoke(letterIndex: Int) {
            if (letterIndex != 0) {
                // Held so that the listener can unregister itself after the first idle, which
                // makes it fire only once.
                var scrollListener: RecyclerView.OnScrollListener? = null
                requireView().password_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        when (newState) {
                            RecyclerView.SCROLL_STATE_IDLE -> {
                                scrollListener?.apply {
                                    requireView().password_list.removeOnScrollListener(this)
                                }
                                adapter.scrollToLetter(letterIndex)
                                scroll(layoutManager, letterIndex - 1)
                                // This second listener only removes itself at the next idle.
                                requireView().password_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                                        super.onScrollStateChanged(recyclerView, newState)
                                        when (newState) {
                                            RecyclerView.SCROLL_STATE_IDLE -> {
                                                requireView().password_list.removeOnScrollListener(this)
                                            }
                                        }
                                    }
                                })
                            }
                        }
                    }
                }.also { it ->
                    scrollListener = it
                })
            } else {
                scroll(layoutManager, letterIndex)
            }
        }
    }
}
