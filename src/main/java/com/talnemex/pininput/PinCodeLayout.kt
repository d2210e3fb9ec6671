/*
 * Shows a PIN pad whose digit buttons fill a row of four dots and report the code to a listener
 * once every dot is filled. updateDots redraws the dots from enteredCode and hides the error text.
 * showError and setMessage both reset the code. Digit and delete presses are ignored while the
 * loading indicator is visible. setupViews builds the views in the constructor and again after a
 * configuration change, then reapplies the saved message and the forgot-PIN listener.
 */
package com.talnemex.pininput

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.talnemex.kotlin.extensions.view.isVisible

class PinCodeLayout : LinearLayout {

    /**
     * Kept so that setupViews can put the text back after the views are rebuilt.
     */
    private var message: String = ""
    private var enteredCode: String = ""
    private var onInputCompleted: (String) -> Unit = {}
    private var onForgotPinCodeClick: (() -> Unit)? = null
    private var fingerprintLabelView: TextView? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        setupViews()
    }

    private lateinit var commentView: TextView
    private lateinit var messageView: TextView
    private lateinit var errorView: TextView
    private lateinit var symbolViews: List<View>
    private lateinit var loadingView: View
    private lateinit var forgotPinCodeView: TextView

    private fun setupViews() {
        // Without this, each rebuild after a configuration change would stack another copy of the
        // inflated layout inside this view.
        removeAllViews()

        val inflater = LayoutInflater.from(context)
        val root = inflater.inflate(R.layout.pin_input_layout, this, true) as ViewGroup

        errorView = root.findViewById(R.id.error)
        messageView = root.findViewById(R.id.message)
        commentView = root.findViewById(R.id.comment)
        loadingView = root.findViewById(R.id.loadingIndicator)
        forgotPinCodeView = root.findViewById(R.id.forgotPinCode)
        fingerprintLabelView = root.findViewById(R.id.fingerprintAvailableLabel)

        // The number of dots is also the code length, because appendDigit and its completion check
        // compare against symbolViews.size.
        symbolViews = List(4) {
            inflater.inflate(R.layout.pin_input_dot, root.findViewById<LinearLayout>(R.id.codeContainer), false)
                .also { root.findViewById<LinearLayout>(R.id.codeContainer).addView(it) }
                .findViewById<View>(R.id.dot)
        }

        symbolViews.forEach { it.setBackgroundResource(R.drawable.pin_dot_empty) }

        // Each list index equals the digit it sends, since the buttons are listed from num0 to
        // num9 in order.
        listOf<Button>(
            root.findViewById(R.id.num0),
            root.findViewById(R.id.num1),
            root.findViewById(R.id.num2),
            root.findViewById(R.id.num3),
            root.findViewById(R.id.num4),
            root.findViewById(R.id.num5),
            root.findViewById(R.id.num6),
            root.findViewById(R.id.num7),
            root.findViewById(R.id.num8),
            root.findViewById(R.id.num9)
        ).forEachIndexed { indexButton: Int, button: Button ->
            button.setOnClickListener { appendDigit(indexButton) }
        }

        root.findViewById<ImageButton>(R.id.delete)
            .setOnClickListener { deleteLastDigit() }

        // Besides restoring the text, this clears any digits entered so far and hides loading, so
        // a rebuild starts with empty input.
        setMessage(message)

        updateForgotPinCodeButton()

        requestRootFocus()
    }

    private fun appendDigit(digit: Int) {
        if (loadingView.isVisible) return

        // Once all four digits are in, further presses are dropped until the code is cleared,
        // deleted or reset by an error.
        if (enteredCode.length >= symbolViews.size) return

        enteredCode += digit.toString()
        updateDots()

        // With four dots, presses of 0, 7, 1 and 3 fill every dot and the listener receives "0713"
        // exactly once.
        if (enteredCode.length == symbolViews.size) {
            onInputCompleted(enteredCode)
        }
    }

    private fun deleteLastDigit() {
        if (loadingView.isVisible) return

        if (enteredCode.isNotEmpty()) {
            enteredCode = enteredCode.substring(0, enteredCode.length - 1)
        }

        updateDots()
    }

    private fun updateDots() {
        val length = enteredCode.length

        symbolViews.forEachIndexed { index, view ->
            view.setBackgroundResource(if (index < length) R.drawable.pin_dot_full else R.drawable.pin_dot_empty)
        }

        // Any edit redraws the dots and hides the error text, so the next press after showError
        // replaces the error dots.
        errorView.visibility = View.INVISIBLE
    }

    private fun updateForgotPinCodeButton() {
        // INVISIBLE keeps the button's space in the layout, so the pad does not shift when the
        // listener is set or removed.
        forgotPinCodeView.visibility = if (onForgotPinCodeClick != null) View.VISIBLE else View.INVISIBLE

        if (onForgotPinCodeClick == null) {
            forgotPinCodeView.setOnClickListener(null)
        } else {
            forgotPinCodeView.setOnClickListener { onForgotPinCodeClick?.invoke() }
        }
    }

    fun refreshDots() {
        updateDots()
    }

    fun hideLoading() {
        loadingView.isVisible = false
    }

    fun requestRootFocus() {
        // getRootView returns the top of the view hierarchy, so focus goes to the window's root
        // view rather than to this layout.
        getRootView().requestFocus()
    }

    fun showError(errorText: String) {
        // The error dots stay until the next updateDots call, and the code is emptied so that new
        // input starts from the first dot.
        symbolViews.forEach { view -> view.setBackgroundResource(R.drawable.pin_dot_error) }
        enteredCode = ""
        errorView.text = errorText
        errorView.visibility = View.VISIBLE
        loadingView.isVisible = false
    }

    /** Drops the digits entered so far. */
    fun clear() {
        enteredCode = ""
        updateDots()
    }

    fun showLoading() {
        loadingView.isVisible = true
    }

    fun setMessage(message: String) {
        this.message = message
        messageView.text = message
        loadingView.isVisible = false
        enteredCode = ""
        updateDots()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Rebuilds the views from the new configuration while the message and listeners, which are
        // held in fields, carry over.
        setupViews()
    }

    fun setComment(text: String?) {
        commentView.text = text
        // Only null hides the comment, so an empty string still leaves the comment view visible.
        commentView.isVisible = text != null
    }

    fun setFingerprintLogoVisible(visible: Boolean) {
        fingerprintLabelView?.isVisible = visible
        // This also redraws the dots from the entered code and hides any error text.
        refreshDots()
    }

    fun setOnForgotPinCodeButtonClickListener(listener: (() -> Unit)?) {
        onForgotPinCodeClick = listener
        updateForgotPinCodeButton()
    }

    fun setOnInputCompletedListener(listener: (String) -> Unit) {
        // Only the listener is replaced, and the entered digits are left as they are.
        onInputCompleted = listener
    }
}
