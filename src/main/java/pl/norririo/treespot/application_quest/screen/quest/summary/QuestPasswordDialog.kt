/*
 * Shows a full-screen dialog where the user fills the blank letters of a password, shown as a
 * centred flexbox list with "_" marking each blank. The starting text comes from the arguments, or
 * from saved state after recreation. Each completed letter rebuilds actualPassword, which is what
 * gets saved. Focus then moves to the next blank, searching forward and then wrapping. When no
 * blank remains, or save is pressed, passwordListener gets the entered and full password and the
 * dialog closes.
 */
package pl.norririo.treespot.application_quest.screen.quest.summary

import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.button.MaterialButton
import pl.norririo.library.view_utils_library.hideKeyboard
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.library.view_utils_library.showKeyboard
import pl.norririo.treespot.application_quest.R

class QuestPasswordDialog : DialogFragment() {
    var passwordListener: ((Password) -> Unit)? = null
    private var actualPassword = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onStart() {
        super.onStart()
        dialog?.let {
            val size = Point()
            // The width is 92% of the display width, so 1080 px gives 993 px. getSize fills size,
            // and let only reads size.x from it.
            val width = (activity!!.windowManager.defaultDisplay.getSize(size)
                .let { size.x }.times(0.92f)).toInt()
            it.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            // A transparent window background leaves only the inflated layout visible around the
            // narrowed content.
            it.window?.setBackgroundDrawableResource(android.R.color.transparent)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ) =
        inflater.inflate(R.layout.dialog_password, container, false)

    // Runs the callback once the list has stopped scrolling.
    private fun doOnRecyclerReady(onReady: () -> Unit) {
        requireView().findViewById<RecyclerView>(R.id.password_list).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The listener removes itself before calling back, so each request focuses
                    // once.
                    requireView().findViewById<RecyclerView>(R.id.password_list).removeOnScrollListener(this)
                    onReady.invoke()
                }
            }
        })
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        val fullPassword = arguments?.getString(fullPasswordTag) ?: ""
        // A non-null savedInstanceState means the dialog was recreated, so the saved partial
        // password takes priority over the argument.
        val password = if (savedInstanceState == null) {
            arguments?.getString(passwordTag) ?: ""
        } else {
            // This can return null if the key is absent; the later `?: ""` turns that into an
            // empty password.
            savedInstanceState.getString(passwordRestore)
        }
        actualPassword = password ?: ""
        val adapter = PasswordAdapter(context!!, password ?: "", fullPassword)
        val layoutManager =
            FlexboxLayoutManager(context).apply { justifyContent = JustifyContent.CENTER }
        requireView().findViewById<RecyclerView>(R.id.password_list).setLayoutManager(layoutManager)
        requireView().findViewById<RecyclerView>(R.id.password_list).setAdapter(adapter)
        val scroll: (Int) -> Unit = { position ->
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.password_list)
            if (recyclerView.isComputingLayout) {
                // While the list is computing layout, focusing is put off until the scroll to the
                // position ends in an idle scroll state.
                doOnRecyclerReady { adapter.focus() }
                // The smooth scroll ends in SCROLL_STATE_IDLE, which fires the deferred focus.
                recyclerView.smoothScrollToPosition(position)
            } else {
                adapter.focus()
            }
        }
        // The letters are joined in order, so ["a","_","c"] gives "a_c". findNextLetter(0, that
        // list) returns 1, so the focus moves there.
        adapter.letterCompleted = { (position, letters) ->
            actualPassword = letters.fold("") { acc, string -> acc + string }
            val firstEmptyLetterIndex = findNextLetter(position, letters)
            if (firstEmptyLetterIndex != -1) {
                scroll(firstEmptyLetterIndex)
            } else {
                // With no blank left, this takes the same path as the save button: report, hide
                // the keyboard, dismiss.
                passwordListener?.invoke(Password(actualPassword, fullPassword))
                context?.let { hideKeyboard(it, requireView()) }
                dismiss()
            }
        }
        // The character index of the first "_" in the text is used as the list position of the
        // first blank.
        val firstEmptyLetterIndex = password?.indexOf("_") ?: -1
        if (firstEmptyLetterIndex != -1) {
            scroll(firstEmptyLetterIndex)
            // The keyboard is opened only when there is a blank to fill.
            context?.showKeyboard()
        }
        requireView().findViewById<MaterialButton>(R.id.save).onClick {
            // Save reports the current text even if blanks remain.
            passwordListener?.invoke(Password(actualPassword, fullPassword))
            context?.let { hideKeyboard(it, requireView()) }
            dismiss()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The value stored here is what onViewStateRestored reads back on recreation.
        outState.putString(passwordRestore, actualPassword)
    }

    /**
     * password is the entered text with "_" for blanks; fullPassword is passed through unchanged
     * from the arguments.
     */
    class Password(val password: String, val fullPassword: String)

    companion object {
        const val fullPasswordTag = "PasswordDialog_fullPassword"
        const val passwordRestore = "PasswordDialog_passwordRestore"
        const val passwordTag = "PasswordDialog_password"

        // Searches from the given index onwards first, then from the start of the list.
        fun findNextLetter(fromIndex: Int, letters: List<String>) =
            letters.subList(fromIndex, letters.size).indexOfFirst { it.contains("_") }
                .let {
                    // Example with ["_","b","_","d"]: fromIndex 3 finds nothing in ["d"], so the
                    // wrap returns 0. fromIndex 1 finds index 1 in ["b","_","d"], giving 2. The
                    // result is -1 only when no letter contains "_".
                    if (it == -1) {
                        letters.indexOfFirst { it.contains("_") }
                    } else fromIndex + it
                }
    }

}
