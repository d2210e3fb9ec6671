/*
 * Keeps the toolbar's title, subtitle and scale-switch menu item in line with the offline player
 * state. init adds the item in a hidden state and makes navigation finish the activity. update()
 * stores the state and recomputes the texts and the item's visibility and icon. The item's click
 * handler reads that stored state.
 */
package com.talnemex.smartphone.screens.offlineplayer.holders

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import android.view.MenuItem
import com.talnemex.eventbasedplayer.state.PlayerScaleType
import com.talnemex.kotlin.extensions.finishSafe
import com.talnemex.smartphone.R
import com.talnemex.smartphone.features.downloads.DownloadItem
import com.talnemex.smartphone.screens.offlineplayer.OfflinePlayerScreenState

class ToolbarHolder(
    private val toolbar: Toolbar,
    private val activity: Activity,
    private val switchScale: (PlayerScaleType) -> Unit
) {
    private var state: OfflinePlayerScreenState? = null
    private val aspectIcon: MenuItem

    init {
        // The item is added once here; update() only toggles its visibility and icon and never
        // adds it again.
        aspectIcon = toolbar.menu.add(R.string.zoom).apply {
            setIcon(R.drawable.ic_scale_center_crop)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener {
                (state as? OfflinePlayerScreenState.Playback.PlaybackControls)?.playback?.canSwitchScaleTo?.let {
                    switchScale(it)
                }
                true
            }
            isVisible = false
        }

        toolbar.setNavigationOnClickListener {
            activity.finishSafe()
        }
    }

    fun update(state: OfflinePlayerScreenState) {
        this.state = state
        val playbackState = state as? OfflinePlayerScreenState.Playback

        toolbar.title = state.content?.name
        // Non-episode content gives null, which clears any earlier subtitle.
        toolbar.subtitle = (state.content as? DownloadItem.Episode)?.seasonNumberWithEpisode(toolbar.context.resources)

        // The icon shows the scale the player would switch to, for example CENTER_CROP gives the
        // center-crop icon; a non-playback state or no target gives null.
        val icon = playbackState?.playback?.canSwitchScaleTo?.let {
            when (it) {
                PlayerScaleType.CENTER_INSIDE -> R.drawable.ic_scale_original
                PlayerScaleType.CENTER_CROP -> R.drawable.ic_scale_center_crop
                PlayerScaleType.FIT_XY -> R.drawable.ic_scale_fit_xy
            }
        }
        // Visibility follows canSwitchScaleTo in any Playback state, not just PlaybackControls.
        aspectIcon.isVisible = icon != null
        if (icon != null) {
            aspectIcon.setIcon(icon)
        }
    }
}
