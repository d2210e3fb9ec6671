package com.talnemex.v3.view.input.type

import android.text.InputType

/**
 * The kind of text an input field takes, as an Android input type.
 */
class InputTypeSpec(val inputType: Int) {
    companion object {
        @JvmStatic
        fun password() = InputTypeSpec(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
    }
}
