/*
 * Binds a TextInput action to an EditText with hint and error labels. bind applies the input type
 * and IME action, the labels, and the text when it differs. On the first bind after each unbind,
 * an item with requestFocusOnShow takes focus and has the keyboard shown. The done action, or the
 * item's own imeActionId, hides the keyboard and passes the text to onSubmit.
 */
package com.talnemex.androidtv.guided.holders

import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.talnemex.leanback.R
import com.talnemex.kotlin.extensions.view.hideKeyboard
import com.talnemex.kotlin.extensions.view.addOnTextChangedListener
import com.talnemex.kotlin.extensions.view.setInvisibleIfNull
import com.talnemex.kotlin.extensions.view.showKeyboard
import com.talnemex.androidtv.guided.GuidedAction
import com.talnemex.difflist.DiffViewHolder

/**
 * Holder for [GuidedAction.TextInput] with keyboard interactions.
 * When user triggers the done (or configured) editor action, [GuidedAction.TextInput.onSubmit]
 * will be called with entered text.
 */
internal class GuidedActionTextInputViewHolder(itemView: View) :
    DiffViewHolder<GuidedAction.TextInput>(itemView) {

    private val input = itemView.findViewById<EditText>(R.id.input)
    private val hint = itemView.findViewById<TextView>(R.id.hint)
    private val errorView = itemView.findViewById<TextView>(R.id.error)

    /**
     * Set by bind and cleared by unbind, so the focus request in bind runs only once per binding.
     */
    private var bound = false

    init {
        input.addOnTextChangedListener { item?.onTextChanged?.invoke(it) }
        input.setOnEditorActionListener { _, actionId, _ ->
            val imeActionId = item?.imeActionId
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                (imeActionId != null && actionId == imeActionId)
            ) {
                input.requestFocus()
                input.hideKeyboard()
                item?.onSubmit?.invoke(input.text.toString())
            }
            // Returning false leaves the action unconsumed, so the EditText's default handling
            // still runs.
            false
        }

        input.setOnFocusChangeListener { v, hasFocus ->
            if (item?.requestFocusOnShow == false && hasFocus) {
                v.showKeyboard()
            }
        }

        // Makes the input focusable and the row itself not focusable.
        applyFocusMode(true)
    }

    /**
     * true makes the EditText focusable and the row not, and false the reverse. Only true also
     * reapplies the bound item's input type.
     */
    private fun applyFocusMode(showingMode: Boolean) {
        input.isFocusable = showingMode
        input.isFocusableInTouchMode = showingMode
        itemView.isFocusable = !showingMode
        if (showingMode) {
            item?.let(::applyInputType)
        }
    }

    private fun applyInputType(item: GuidedAction.TextInput) {
        // The defaults are TYPE_CLASS_TEXT and IME_ACTION_DONE. Each value is written only when it
        // differs from what the field already has.
        val inputType = item.inputType ?: InputType.TYPE_CLASS_TEXT
        if (inputType != input.inputType) {
            input.inputType = inputType
        }
        val imeOptions = item.imeActionId ?: EditorInfo.IME_ACTION_DONE
        if (input.imeOptions != imeOptions) {
            input.imeOptions = imeOptions
        }
    }

    override fun unbind() {
        super.unbind()
        bound = false
    }

    override fun bind(item: GuidedAction.TextInput) {
        applyInputType(item)
        hint.setInvisibleIfNull(item.hint)
        errorView.setInvisibleIfNull(item.error)
        // Skips rewriting text the field already shows. After a rewrite the cursor goes to the
        // end, so "abc" puts it at 3.
        if (input.text?.toString() != item.text) {
            input.setText(item.text)
            input.setSelection(item.text.length)
        }

        if (!bound && item.requestFocusOnShow) {
            input.requestFocus()
            // Posting delays showing the keyboard until after the focus request has been handled.
            input.post(FocusRequestRunnable(input))
        }
        bound = true
    }
}
