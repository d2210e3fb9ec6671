/*
 * Shows a channel number in a long, screen-filling toast built from a custom layout, and keeps a
 * single Toast instance for the whole process. The toast is created lazily from the application
 * context on first use. Each showPosition call rewrites the text of that same instance and shows
 * it again, and cancelToast hides it.
 */
package com.talnemex.leanback.utils

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.talnemex.app.TvApplication
import com.talnemex.leanback.R

object ChannelPositionToastHelper {
    private val toast: Toast? by lazy { createToast() }

    private fun createToast(): Toast {
        val context = TvApplication.instance.applicationContext

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val toast = Toast(context)
        toast.setGravity(Gravity.FILL, 0, 0)
        toast.duration = Toast.LENGTH_LONG
        toast.view = inflater.inflate(R.layout.channel_position_toast, null)
        return toast
    }

    private fun setToastText(toast: Toast, text: String) {
        val view = toast.view
        // If the inflated layout has no TextView with this id, the safe calls leave the previous
        // text in place.
        val textView = view?.findViewById<TextView>(R.id.text)
        textView?.text = text
    }

    fun cancelToast() {
        toast?.cancel()
    }

    fun showPosition(position: Int) {
        toast?.let {
            setToastText(it, position.toString())
            it.show()
        }
    }
}
