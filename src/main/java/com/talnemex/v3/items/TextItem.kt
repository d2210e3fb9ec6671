package com.talnemex.v3.items

/** A line of text in a bound list. */
data class TextItem(val text: String)
