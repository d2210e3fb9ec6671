/*
 * Models each kind of row a guided screen can show as one variant of a sealed type, so code that
 * consumes the list can branch over every variant with when. Variants hold only display data and
 * callbacks and draw nothing themselves. Variants that implement Diffable expose a String id,
 * which a diffing list can use to match rows between successive lists. The trigger methods let a
 * view forward focus or click events to the stored lambdas without knowing what they capture.
 */
package com.talnemex.androidtv.guided

import com.talnemex.difflist.Diffable

sealed class GuidedAction {

    object Empty : GuidedAction()

    data class Header(
        val title: CharSequence
    ) : GuidedAction()

    data class Description(
        val text: CharSequence,
        val textColorRes: Int? = null
    ) : GuidedAction()

    data class Label(
        val title: CharSequence,
        val description: CharSequence? = null,
        val loading: Boolean = false
    ) : GuidedAction()

    data class DescriptionWithIconFooter(
        val text: CharSequence,
        val iconRes: Int,
        val textColorRes: Int? = null
    ) : GuidedAction()

    /**
     * The caller supplies the id, and the same id is passed to both onClick and onFocusGain, so
     * one handler can tell which option fired.
     */
    data class Radio(
        override val id: String,
        val title: CharSequence,
        val onClick: (String) -> Unit,
        val selected: Boolean,
        val onFocusGain: (String) -> Unit = {},
    ) : GuidedAction(), Diffable {
        fun triggerFocusGain() {
            onFocusGain(id)
        }
    }

    data class TextInput(
        override val id: String,
        val text: String,
        val hint: CharSequence? = null,
        val error: CharSequence? = null,
        val imeActionId: Int? = null,
        val inputType: Int? = null,
        val onSubmit: ((String) -> Unit)? = null,
        val onTextChanged: (String) -> Unit,
        val requestFocusOnShow: Boolean = true,
    ) : GuidedAction(), Diffable

    /**
     * current is typed as Number, so callers may pass an Int or Long as well as a Double. min, max
     * and step all default to 0.0.
     */
    data class RangeValuePicker(
        val min: Double = 0.0,
        val max: Double = 0.0,
        val step: Double = 0.0,
        val units: String? = null,
        val current: Number? = null,
        val colorsDecoration: List<Int>? = null,
        val onChangeValue: ((Double) -> Unit)? = null,
        val onApply: (() -> Unit)? = null
    ) : GuidedAction()

    data class ColorPicker(
        val selectedColor: Int? = null,
        val onColorChange: ((Int) -> Unit)? = null,
        val onApply: (() -> Unit)? = null
    ) : GuidedAction()

    data class TimePicker(
        val initialTime: Long? = null,
        val type: Type? = null,
        val onTimeChanged: ((Long) -> Unit)? = null,
        val onApply: (() -> Unit)? = null
    ) : GuidedAction() {
        enum class Type { HOURS_MINUTES, MINUTES_SECONDS }
    }

    /**
     * Wraps any Diffable domain object as a row. The row's id is copied from item.id at
     * construction, and both callbacks receive the wrapped item itself rather than an id.
     */
    data class Item<T : Diffable>(
        val item: T,
        val title: CharSequence,
        val description: CharSequence? = null,
        val loading: Boolean = false,
        val onFocusGain: (T) -> Unit = {},
        val onClick: (T) -> Unit,
    ) : GuidedAction(), Diffable {
        override val id: String = item.id

        fun triggerFocusGain() {
            onFocusGain(item)
        }

        fun triggerClick() {
            onClick(item)
        }
    }

    data class Simple(
        val title: CharSequence,
        val description: CharSequence? = null,
        val error: CharSequence? = null,
        val loading: Boolean = false,
        val onClick: () -> Unit,
        val onFocusGain: (String) -> Unit = {}
    ) : GuidedAction(), Diffable {
        // Falls back to the description when the title is blank.
        override val id: String = title.toString().ifBlank { description?.toString() ?: "" }

        // Passes the derived id, not the title, so a row with a blank title reports its
        // description text instead.
        fun triggerFocusGain() {
            onFocusGain(id)
        }
    }

    data class SimpleWithTwoIcons(
        val title: CharSequence? = null,
        val description: CharSequence? = null,
        val titleIcon: Int? = null,
        val descriptionIcon: Int? = null,
        val onClick: (() -> Unit)? = null
    ) : GuidedAction(), Diffable {
        /**
         * Follows the same rule as Simple, except a null title first becomes empty. For example,
         * title null with description "Volume" gives the id "Volume". If both are blank or null,
         * the id is "", and all such rows share that id.
         */
        override val id: String = title?.toString().orEmpty().ifBlank { description?.toString() ?: "" }
    }

    data class WithIcon(
        val title: CharSequence? = null,
        val description: CharSequence? = null,
        val icon: String? = null,
        val switch: Boolean? = null,
        val loading: Boolean = false,
        val onClick: (() -> Unit)? = null
    ) : GuidedAction(), Diffable {
        /**
         * Derives the id the same way, so the icon, switch and loading state never affect it. Two
         * rows with equal titles therefore match as the same id even when their icons differ.
         */
        override val id: String = title?.toString().orEmpty().ifBlank { description?.toString() ?: "" }
    }
}
