/*
 * Shows a single-line search field over a bound toolbar. showSearch shows this view, hides the
 * toolbar and focuses the field, and closeSearch reverses those steps. Every text edit, including
 * one made by setQuery, reaches onQueryChanged with the full text. The search action or Enter
 * calls onSubmit. With no toolbar bound, opening and closing change only this view.
 */
package com.talnemex.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar

/**
 * The search field that opens over the toolbar: hidden until opened, it reports each change of its text
 * and the submit key, and hides again when closed.
 */
class MaterialSearchView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private val field = EditText(context).apply {
        isSingleLine = true
        imeOptions = EditorInfo.IME_ACTION_SEARCH
    }
    private var toolbar: Toolbar? = null
    var onQueryChanged: ((String) -> Unit)? = null
    var onSubmit: (() -> Unit)? = null

    val isSearchOpen get() = visibility == View.VISIBLE

    init {
        addView(field, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // Starts hidden, so isSearchOpen is false until showSearch.
        visibility = View.GONE
        field.addTextChangedListener(object : android.text.TextWatcher {
            override fun afterTextChanged(s: android.text.Editable) {
                onQueryChanged?.invoke(s.toString())
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // Consumes the search action and Enter. Submit fires once, on the key-down event or when
        // the IME sends no event, so a key's up event does not submit again.
        field.setOnEditorActionListener { _, actionId, event ->
            (actionId == EditorInfo.IME_ACTION_SEARCH || event?.keyCode == KeyEvent.KEYCODE_ENTER)
                .also { if (it && (event == null || event.action == KeyEvent.ACTION_DOWN)) onSubmit?.invoke() }
        }
    }

    /** The toolbar the field covers while open. */
    fun bindToolbar(toolbar: Toolbar) {
        this.toolbar = toolbar
    }

    fun setQuery(query: String) {
        // Skipping equal text avoids a setText that would fire onQueryChanged again and reset the
        // cursor.
        if (field.text.toString() != query) field.setText(query)
    }

    fun showSearch() {
        visibility = View.VISIBLE
        // INVISIBLE keeps the toolbar's space in the layout while the field covers it.
        toolbar?.visibility = View.INVISIBLE
        field.requestFocus()
    }

    fun closeSearch() {
        visibility = View.GONE
        toolbar?.visibility = View.VISIBLE
        field.clearFocus()
    }
}
