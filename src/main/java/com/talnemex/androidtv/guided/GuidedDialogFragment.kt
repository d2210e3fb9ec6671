/*
 * Shows a guided screen as a dialog using the dialog theme from getTheme. onCreateView builds a
 * GuidedScreenHolder over the inflated layout and fills it from the constructor arguments. Both
 * callbacks handed to the holder dismiss the dialog. The content exists only in constructor
 * fields, so a recreated instance has nothing to show.
 */
package com.talnemex.androidtv.guided

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.talnemex.leanback.R

class GuidedDialogFragment(
    private val title: String? = null,
    private val description: CharSequence? = null,
    private val subtitle: String? = null,
    private val actions: List<GuidedAction> = emptyList()
) : DialogFragment() {

    override fun getTheme(): Int = R.style.GuidedScreenDialogTheme

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored by the system with none of its content or actions, it closes.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val layout = inflater.inflate(R.layout.guided_screen, container, false)
        // The trailing lambda is a second callback alongside onClose, and both of them dismiss the
        // dialog.
        val holder = GuidedScreenHolder(layout, onClose = { dismiss() }) {
            dismiss()
        }
        // Content is set before the actions, and both come straight from the constructor fields.
        holder.setContent(title, subtitle = subtitle, description = description)
        holder.setActions(actions)
        return layout
    }
}
