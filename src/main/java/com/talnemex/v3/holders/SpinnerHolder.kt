/*
 * Binds a Spinner to a list of options of type T, shows each option as text from itemAsText, and
 * reports picks through onItemSelected. update is the entry point: it shows or hides the spinner,
 * rebuilds the adapter only when the option list changes, then selects the given item or clears
 * the selection. Two hint views alternate, with emptyHintView visible while nothing is selected
 * and hintView once a value is. Clearing the selection uses reflection on AdapterView's position
 * setters.
 */
package com.talnemex.v3.holders

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import com.talnemex.kotlin.extensions.view.setInvisible
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.kotlin.extensions.view.visible
import com.talnemex.smartphone.R
import com.talnemex.utils.ReflectionHelper
import com.talnemex.v3.items.SelectableOption

class SpinnerHolder<T>(private val spinnerView: Spinner,
                       private val emptyHintView: TextView,
                       private val hintView: TextView,
                       private val itemAsText: ((T) -> String) = { it.toString() },
                       onItemSelected: (T) -> Unit) {

    private var availableOptions: List<T>? = null
    // Index last set from code, -1 for none. The listener skips a selection event for this same
    // position, so setting a selection from update does not call onItemSelected.
    private var selectedIndex = -1
    private val onItemSelected: (T) -> Unit

    init {
        this.onItemSelected = onItemSelected
        spinnerView.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: android.widget.AdapterView<*>, view: View?, position: Int, id: Long) {
                if (selectedIndex != position) {
                    // A position outside the current options, or options not yet set, produces no
                    // callback.
                    availableOptions?.getOrNull(position)?.let { this@SpinnerHolder.onItemSelected.invoke(it) }
                    updateHints()
                }
            }

            override fun onNothingSelected(parent: android.widget.AdapterView<*>) {
            }
        }
        // availableOptions is still null at construction, so no adapter is set until update
        // supplies options.
        recreateAdapter()
    }

    private fun recreateAdapter() {
        availableOptions?.let { options ->
            spinnerView.adapter = object : ArrayAdapter<String>(spinnerView.context, R.layout.item_spinner_text, options.map { itemAsText.invoke(it) }) {
                // Position -1 maps to an empty string instead of reaching the list lookup, which
                // would throw for a negative index.
                override fun getItem(position: Int) = if (position == -1) "" else super.getItem(position)
            }
        }
    }

    private fun setSelectedIndex(value: Int) {
        selectedIndex = value
        spinnerView.setSelection(value)

        // If nothing selected - show empty view
        if (value == -1) {
            // Forces both the pending and current selected positions to -1 through reflection, so
            // selectedItemPosition reads INVALID_POSITION and updateHints shows the empty hint.
            reflectionHelper.callMethod(spinnerView, "setNextSelectedPositionInt", -1)
            reflectionHelper.callMethod(spinnerView, "setSelectedPositionInt", -1)
        }
    }

    private fun updateHints() {
        // Hints change only while the spinner is visible; setVisibility hides both otherwise.
        if (spinnerView.visible) {
            val hasValue = spinnerView.selectedItemPosition != AdapterView.INVALID_POSITION
            emptyHintView.setInvisible(hasValue)
            hintView.setInvisible(!hasValue)
        }
    }

    fun setVisibility(visible: Boolean) {
        spinnerView.setVisible(visible)
        if (visible) updateHints()
        else {
            hintView.setVisible(false)
            emptyHintView.setVisible(false)
        }
    }

    fun update(options: SelectableOption<T>?) {
        setVisibility(options != null)
        if (options != null) {
            // Lists are compared with equals, so an equal list keeps the existing adapter. A
            // changed list rebuilds it before the index lookup below.
            if (availableOptions != options.options) {
                availableOptions = options.options
                recreateAdapter()
            }
            val selected = options.selected
            if (null == selected) {
                setSelectedIndex(-1)
            } else {
                // indexOf returns -1 when selected is not among the options, which clears the
                // selection just as a null selected does.
                setSelectedIndex(options.options.indexOf(selected))
            }
            updateHints()
        }
    }

    companion object {
        /**
         * One helper, built for AdapterView, is shared by every SpinnerHolder for the reflective
         * position calls.
         */
        private val reflectionHelper = ReflectionHelper(AdapterView::class.java)
    }
}
