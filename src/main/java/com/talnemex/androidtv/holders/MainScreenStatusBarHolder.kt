/*
 * Drives a main-screen status bar that shows the profile avatar and name, a low-battery icon, a
 * connection icon, and the time and date, all taken from a ScreenState. The first use of the lazy
 * views property makes rootView visible and looks up every child in rootView's parent, so
 * updateState is what normally reveals the bar. setSlideOffset moves the bar's layout vertically
 * and does nothing while rootView is hidden, so before the first updateState it may have no
 * effect.
 */
package com.talnemex.androidtv.holders

import android.graphics.drawable.GradientDrawable
import android.text.format.DateFormat
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.talnemex.app.TvApplication
import com.talnemex.androidtv.mvp.contracts.ScreenState
import com.talnemex.connectivity.ConnectionStatus
import com.talnemex.leanback.R
import com.talnemex.utils.DateFormatHelper
import com.talnemex.v3.items.ProfileItem
import com.talnemex.widgets.AvatarView
import com.talnemex.kotlin.extensions.view.isVisible
import com.talnemex.kotlin.extensions.view.setVisible
import java.util.Date

class MainScreenStatusBarHolder(
    private val rootView: View
) {

    private class StatusBarViews(rootView: View) {

        val rootLayout = rootView.findViewById<LinearLayout>(R.id.statusbarLayout)
        val avatar = rootView.findViewById<AvatarView>(R.id.avatar)
        val username = rootView.findViewById<TextView>(R.id.username)

        val batteryIcon = rootView.findViewById<ImageView>(R.id.batteryIcon)

        val connectionIcon = rootView.findViewById<ImageView>(R.id.connectionIcon)

        val timeView = rootView.findViewById<TextView>(R.id.time)
        val dateView = rootView.findViewById<TextView>(R.id.date)

        /**
         * The background fades from the opaque theme color through half alpha (128 of 255) to
         * fully transparent.
         */
        init {
            val bkgRes = ContextCompat.getColor(rootLayout.context, R.color.leanback_background)
            rootLayout.background = GradientDrawable().apply {
                colors = intArrayOf(
                    bkgRes,
                    ColorUtils.setAlphaComponent(bkgRes, 128),
                    ColorUtils.setAlphaComponent(bkgRes, 0)
                )
                setGradientCenter(0.6f, 0.5f)
                shape = GradientDrawable.RECTANGLE
            }

            avatar.ignoreCurrent = true
        }
    }

    private val views by lazy {
        val parent = rootView.parent as View
        rootView.setVisible(true)
        StatusBarViews(parent)
    }

    /**
     * Only low levels show an icon: -1 hides it, 5 gives the alert icon, 15 gives battery_10, 25
     * gives battery_20, and 30 or more hides it.
     */
    private fun updateBattery(views: StatusBarViews, level: Int) {
        var resId = when {
            level < 0 -> null
            level < 10 -> R.drawable.battery_alert
            level < 20 -> R.drawable.battery_10
            level < 30 -> R.drawable.battery_20
            else -> null
        }
        resId?.let {
            views.batteryIcon.setImageResource(it)
            views.batteryIcon.setVisible(true)
        } ?: views.batteryIcon.setVisible(false)

    }

    /**
     * Ethernet and disconnected states have their own icons; every other status shows the Wi-Fi
     * icon, and the icon is never hidden.
     */
    private fun updateConnection(views: StatusBarViews, status: ConnectionStatus) {
        val resId = when (status) {
            ConnectionStatus.CONNECTED_ETHERNET -> R.drawable.ic_status_ethernet
            ConnectionStatus.DISCONNECTED -> R.drawable.ic_status_wifi_off
            else -> R.drawable.ic_status_wifi
        }
        views.connectionIcon.setImageResource(resId)
    }

    private fun updateTime(views: StatusBarViews, date: Date) {
        views.timeView.text = timeFormat.format(date)
        views.dateView.text = DateFormatHelper.toReadableDateString(date)
    }

    /**
     * A null profile blanks the name and hides both the avatar and the username.
     */
    private fun updateProfile(views: StatusBarViews, item: ProfileItem?) {
        views.avatar.setProfile(item)
        views.username.text = item?.name ?: ""
        views.avatar.setVisible(item != null)
        views.username.setVisible(item != null)
    }

    fun updateState(state: ScreenState) {
        updateProfile(views, state.profile)
        updateBattery(views, state.batteryLevel)
        updateConnection(views, state.connectionStatus)
        updateTime(views, state.time)
    }

    /**
     * Offset 1 leaves the bar in place and 0 shifts it up by its full height; for example, 0.5
     * with a height of 80 px gives -40.
     */
    fun setSlideOffset(offset: Float) {
        if (rootView.isVisible) {
            val rootLayout = views.rootLayout
            rootLayout.translationY = (offset - 1) * rootLayout.height
        }
    }

    companion object {
        /**
         * Built once from the application context and shared by all instances, so it follows the
         * device's 12- or 24-hour setting as it was at first use.
         */
        private val timeFormat = DateFormat.getTimeFormat(TvApplication.instance)
    }
}
