/*
 * Wires a password field, its error label and an optional submit button into one input flow,
 * reading the minimum length and flow flags from application resources. Typing hides the error and
 * re-enables the button once the text reaches the minimum length. Both the keyboard action and the
 * button click pass the current text to onPasswordInputCompleted. The helper keeps no state, so
 * each call adds another text watcher to the same field.
 */
package com.talnemex.v3.view.helpers

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.talnemex.app.TvApplication
import com.talnemex.kotlin.extensions.view.visible
import com.talnemex.lib.R

object PasswordInputHelper {
    fun initPasswordInput(
        password: EditText,
        error: TextView,
        completeButton: View?,
        onPasswordInputCompleted: (String) -> Unit,
        showMinLength: Boolean = true
    ) {
        with(TvApplication.getInstance().resources) {
            val minLength = getInteger(R.integer.password_min_length)

            // Sets the button state before any typing. For example, with a minimum of 6, a
            // prefilled field of 4 characters starts disabled, and a null text counts as length 0.
            completeButton?.isEnabled = password.text?.length ?: 0 >= minLength

            password.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Any edit clears a shown error, even if the new text is still invalid.
                    error.visible = false
                    completeButton?.isEnabled = password.text?.length ?: 0 >= minLength
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            })

            if (showMinLength) {
                password.hint = getString(
                    R.string.password_with_n_symbols,
                    getQuantityString(R.plurals.symbols, minLength, minLength)
                )
            } else {
                password.setHint(R.string.password)
            }

            // A numeric password keyboard is used only when both the SMS-password and the
            // simple-digit flags are true; otherwise a text password keyboard is used.
            if (getBoolean(R.bool.use_password_by_sms_flow) && getBoolean(R.bool.use_digit_password_simple_flow)) {
                password.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            } else {
                password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }

            // Any editor action submits, not only Done, and returning true consumes the event.
            password.setOnEditorActionListener { _, _, _ ->
                onPasswordInputCompleted(password.text.toString())
                true
            }

            completeButton?.setOnClickListener {
                onPasswordInputCompleted(password.text.toString())
            }
        }
    }
}
