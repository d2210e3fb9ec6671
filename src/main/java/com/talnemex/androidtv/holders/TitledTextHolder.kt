package com.talnemex.androidtv.holders

import android.widget.TextView
import com.talnemex.kotlin.extensions.view.setVisible

/** A detail row: a title and its text, both hidden while the text is empty. */
class TitledTextHolder(private val titleView: TextView, private val textView: TextView) {
    fun bind(text: CharSequence?) {
        textView.text = text
        val visible = !text.isNullOrBlank()
        titleView.setVisible(visible)
        textView.setVisible(visible)
    }
}
