package com.talnemex.v3.presenter

/** The text field for a phone or an email; tells its owner about edits and focus changes. */
class PhoneOrEmailPresenter(private val onTextChangeListener: OnTextChangeListener) :
    TextInputPresenter(TextInputPresenter.OnTextChangedListener { onTextChangeListener.onTextChange() }) {

    interface OnTextChangeListener {
        fun onTextChange()
    }

    interface OnFocusChangedListener {
        fun onFocusChanged(hasFocus: Boolean)
    }

    private var onFocusChangedListener: OnFocusChangedListener? = null

    fun setOnFocusChangedListener(listener: OnFocusChangedListener?) {
        onFocusChangedListener = listener
    }

    /** Called by the view when the field gains or loses focus. */
    fun onFocusChanged(hasFocus: Boolean) {
        onFocusChangedListener?.onFocusChanged(hasFocus)
    }

    /** Replaces the text without it counting as an edit by the user. */
    fun updateText(value: String) {
        setText(value)
    }

    /** Offers a start for the text when the field is empty. */
    fun setSuggestion(suggestion: String) {
        if (isEmpty) {
            setText(suggestion)
        }
    }

    fun clear() {
        clean()
    }

    fun showError(textRes: Int) {
        setError(textRes)
    }
}
