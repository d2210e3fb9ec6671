package com.talnemex.androidtv.screens.dateFilter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.talnemex.leanback.R
import java.util.Date

/**
 * Asks for one date with the TV date picker. Arguments: "message" (the question) and "value" (the
 * date shown first, epoch ms; today without it). Confirming hands the date to the listener and
 * closes the dialog.
 */
class DateFilterFragment : DialogFragment() {
    private var onDateSelected: ((Date) -> Unit)? = null

    /** Null stops telling anyone, e.g. when a newer dialog replaces this one. */
    fun setOnDateSelected(listener: ((Date) -> Unit)?) {
        onDateSelected = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_date_filter, container, false)
        val picker = view.findViewById<TvDatePicker>(R.id.datePicker)
        view.findViewById<TextView>(R.id.message).text = arguments?.getString("message")
        val value = arguments?.get("value") as? Long
        picker.setDateMillis(value ?: System.currentTimeMillis(), false)
        view.findViewById<View>(R.id.confirm).setOnClickListener {
            onDateSelected?.invoke(Date(picker.date))
            dismiss()
        }
        return view
    }
}
