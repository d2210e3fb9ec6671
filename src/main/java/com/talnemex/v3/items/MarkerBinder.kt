package com.talnemex.v3.items

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat

/** Shows a tile's marker, or hides the marker view when there is none. */
object MarkerBinder {
    @JvmStatic
    fun bind(marker: Marker?, view: TextView) {
        view.visibility = if (marker != null) View.VISIBLE else View.GONE
        marker ?: return
        view.text = view.resources.getString(marker.nameRes)
        view.setBackgroundResource(marker.backgroundRes)
        view.setTextColor(ContextCompat.getColor(view.context, marker.textColorRes))
    }
}
