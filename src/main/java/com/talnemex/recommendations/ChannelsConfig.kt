package com.talnemex.recommendations

import androidx.annotation.DrawableRes

/**
 * How the app's home-screen channels are published: the deeplink scheme their cards open, the
 * channels' logo, whether the platform only takes recommendation notifications (no channels), and
 * whether this app is the device's launcher.
 */
data class ChannelsConfig(
    val deeplinkScheme: String,
    @DrawableRes val channelLogo: Int,
    val notificationsOnly: Boolean,
    val isLauncher: Boolean
)
