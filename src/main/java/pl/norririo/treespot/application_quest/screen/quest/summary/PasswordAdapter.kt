/*
 * Shows a quest password one letter per row and lets the user fill in the hidden letters. The
 * masked and full passwords are split into per-character lists, and every masked entry containing
 * an underscore gets an editable field. Input is compared with the full letter ignoring case. A
 * match is stored with the full password's casing, focusPosition moves on through
 * QuestPasswordDialog.findNextLetter, and letterCompleted reports the position and list. Calling
 * focus rebinds all rows so the row at focusPosition takes focus.
 */
package pl.norririo.treespot.application_quest.screen.quest.summary

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import pl.norririo.treespot.application_quest.R

class PasswordAdapter
(
    val context: Context,
    password: String,
    fullPassword: String
) : RecyclerView.Adapter<PasswordAdapter.PasswordViewHolder>() {
    inner class PasswordViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var onTextChanged: ((String) -> Unit)? = null

        val letterText: EditText = itemView.findViewById(R.id.letter)
        private val background: View = itemView.findViewById(R.id.background)

        init {
            letterText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(letter: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    onTextChanged?.invoke(letter!!.toString())
                }
            })
        }

        fun bind(letter: String, fullLetter: String) {
            // focusPosition starts at the first hidden letter, or -1 when there is none, in which
            // case no row requests focus.
            if (layoutPosition == focusPosition) {
                letterText.requestFocus()
            }
            if (letter.contains("_")) {
                letterText.hint = "?"
                letterText.setText("")
                letterText.isEnabled = true
                // This replaces any callback left from an earlier binding of this recycled holder.
                onTextChanged = { letter ->
                    if (letter.toLowerCase() == fullLetter.toLowerCase()) {
                        // For example, with full letter "A" and typed "a", the two match ignoring
                        // case, so "A" is stored.
                        if (letter != fullLetter) {
                            letters[layoutPosition] = fullLetter
                        } else {
                            letters[layoutPosition] = letter
                        }
                        letterText.setBackgroundResource(R.drawable.ic_letter_filled)
                        background.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
                        letterText.setTextColor(ContextCompat.getColor(context, R.color.baseFontColor))
                        focusPosition = QuestPasswordDialog.findNextLetter(layoutPosition, letters)
                        letterCompleted?.invoke(
                            layoutPosition to letters
                        )
                    } else if (letter.isEmpty()) {
                        // Clearing the field restores the empty-letter style and leaves letters
                        // unchanged.
                        letterText.setBackgroundResource(R.drawable.letter_empty)
                        background.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
                        letterText.setTextColor(ContextCompat.getColor(context, R.color.black_50))
                    } else {
                        // Any other character turns the field red, and letters keeps its
                        // underscore entry.
                        letterText.setBackgroundColor(ContextCompat.getColor(context, R.color.red_error))
                        letterText.setTextColor(ContextCompat.getColor(context, R.color.white))
                    }
                }
            } else {
                // A no-op callback stops the setText below from running matching logic left from
                // an earlier binding.
                onTextChanged = {}
                letterText.setText(letter)
                letterText.isEnabled = false
                background.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
                letterText.setTextColor(ContextCompat.getColor(context, R.color.black_50))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PasswordViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_letter, parent, false)
        return PasswordViewHolder(view)
    }

    override fun getItemCount() = letters.size

    var focusPosition = -1

    // This list is mutable because correct answers overwrite underscore entries; a later rebind
    // then shows those entries as fixed, disabled letters.
    private val letters =
        password.map { it.toString() }.toMutableList()

    // This list is indexed by the same positions as letters, so fullPassword needs at least as
    // many characters as password.
    private val fullLetters =
        fullPassword.map { it.toString() }

    var letterCompleted: ((Pair<Int, List<String>>) -> Unit)? = null

    init {
        focusPosition = letters.indexOfFirst { it.contains("_") }
    }

    override fun onBindViewHolder(holder: PasswordViewHolder, position: Int) {
        holder.bind(letters[position], fullLetters[position])
    }

    fun focus() {
        notifyDataSetChanged()
    }
}
