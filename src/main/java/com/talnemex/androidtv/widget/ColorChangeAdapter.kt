package com.talnemex.androidtv.widget

/**
 * Adapter to convert listener callback with lambda
 */
class ColorChangeAdapter(private val listener: (Int) -> Unit) : ColorPickerSeekBar.OnColorChangeListener {
    /**
     * Forwards every colour unchanged to the wrapped lambda.
     */
    override fun onColorChanged(color: Int) = listener(color)
}
