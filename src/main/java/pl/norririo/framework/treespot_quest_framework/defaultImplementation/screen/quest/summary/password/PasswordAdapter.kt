/*
 * Shows one EditText row per character of the revealed password, checks each typed character
 * against the same position of the full password, and reports each letter that gets revealed. Each
 * holder's TextWatcher passes the holder's current position to onLetterTyped. A right letter is
 * written into letters, and the listener set through setLetterCompleted gets its position and a
 * copy of all letters. focusPosition starts at the first hidden letter, and scrollToLetter moves
 * it, so the next bind of that row requests focus.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.summary.password

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import androidx.recyclerview.widget.RecyclerView

import pl.norririo.framework.treespot_quest_framework.R

/**
 * The password's letters in a row, one field each: a hidden letter ("_") takes a typed letter,
 * which fills its place in the password's case when it is right; the others are shown.
 */
class PasswordAdapter(val context: Context, password: String, fullPassword: String) :
    RecyclerView.Adapter<PasswordAdapter.LetterViewHolder>() {

    /**
     * Each position here is read together with the same position of fullLetters, so fullPassword
     * must be at least as long as password.
     */
    private val letters = password.map { it.toString() }.toMutableList()
    private val fullLetters = fullPassword.map { it.toString() }
    private var letterCompleted: ((Pair<Int, List<String>>) -> Unit)? = null
    /**
     * When no letter is hidden this is -1, which matches no row, so bind requests focus on none.
     */
    private var focusPosition = letters.indexOfFirst { it.contains("_") }

    fun setLetterCompleted(listener: (Pair<Int, List<String>>) -> Unit) {
        letterCompleted = listener
    }

    /** Puts the focus on the letter at index. */
    fun scrollToLetter(index: Int) {
        focusPosition = index
        // Rebinds only that row, and its bind then requests focus because the position now equals
        // focusPosition.
        notifyItemChanged(index)
    }

    inner class LetterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val letterText: EditText = itemView.findViewById(R.id.letter)

        init {
            letterText.addTextChangedListener(object : TextWatcher {
                // bind's own setText also fires this, but onLetterTyped returns at once for the
                // empty text of a hidden letter and for any shown letter.
                override fun afterTextChanged(text: Editable?) = onLetterTyped(adapterPosition, text.toString(), letterText)
                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        }

        fun bind(position: Int) {
            val hidden = letters[position].contains("_")
            letterText.setText(if (hidden) "" else letters[position])
            letterText.isEnabled = hidden
            if (position == focusPosition) letterText.requestFocus()
        }
    }

    private fun onLetterTyped(position: Int, typed: String, letterText: EditText) {
        // The position is NO_POSITION while the holder is not bound to a row.
        if (position == RecyclerView.NO_POSITION || !letters[position].contains("_") || typed.isEmpty()) return
        // Example: password "A_C", fullPassword "ABC", typing "b" at position 1 matches "B", so
        // letters becomes [A, B, C] and the listener gets 1 to [A, B, C]. A wrong letter only
        // turns the text red.
        if (typed.equals(fullLetters[position], ignoreCase = true)) {
            letters[position] = fullLetters[position]
            letterText.setTextColor(ContextCompat.getColor(context, R.color.baseFontColor))
            letterCompleted?.invoke(position to letters.toList())
        } else letterText.setTextColor(ContextCompat.getColor(context, R.color.red_error))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        LetterViewHolder(LayoutInflater.from(context).inflate(R.layout.row_letter, parent, false))

    override fun getItemCount() = letters.size

    override fun onBindViewHolder(holder: LetterViewHolder, position: Int) = holder.bind(position)
}
