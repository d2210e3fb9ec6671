/*
 * Keeps a player toolbar's menu in step with the player's state. When the fullscreen or
 * playable-content flags change, the menu is rebuilt from menu resources. Callbacks registered in
 * init then show or hide single items as player state, scale type, audio processing or related
 * content change. Each ToolbarItem adds itself to toolbarItems, so its visibility is reapplied
 * after every rebuild, and its click listeners sit in clickListeners by menu id and run after the
 * built-in action in itemClick. Cached nullable flags let updates skip unchanged work, and null
 * forces the next update to apply.
 */
package com.talnemex.widgets

import android.support.annotation.IntegerRes
import android.support.annotation.UiThread
import androidx.appcompat.widget.Toolbar
import android.view.View
import com.talnemex.app.TvApplication
import com.talnemex.smartphone.R
import com.talnemex.utils.CastContextFactory
import com.talnemex.utils.binding.ObservableImpl
import com.talnemex.v3.contract.PlaybackSettings
import com.talnemex.viewmodel.player.PlayerController

class PlayerToolbarHolder(val toolbar: Toolbar, val player: PlayerController) {

    /**
     * Last values applied by setScreenMode; while null, the next call always rebuilds.
     * onPlayerStateUpdate nulls isFullscreen after clearing the menu for a remote player, so the
     * next screen-mode update inflates again.
     */
    var hasPlayableContent: Boolean? = null
    var isFullscreen: Boolean? = null
    /**
     * Last playing state applied to the playing-dependent items; set to null after a rebuild so
     * they are applied again to the fresh menu items.
     */
    var playingDependentItemsVisible: Boolean? = null

    private val appContext = TvApplication.getInstance()
    private val resources = appContext.resources
    private val sleepTimerEnabled: Boolean by lazy { resources.getBoolean(R.bool.sleeptimer_enabled) }

    private val toolbarItems = ArrayList<ToolbarItem>()
    /**
     * Maps a menu item id to its listeners, which run in the order they were added.
     */
    private val clickListeners = HashMap<Int, MutableList<() -> Unit>>()

    // Menu items
    val favoritesAdd: ToolbarItem = ToolbarItem(R.id.favorites_add)
    val favoritesRemove: ToolbarItem = ToolbarItem(R.id.favorites_remove)
    val languagesSelect = ToolbarItem(R.id.select_language)
    val bandwidthSelect = ToolbarItem(R.id.select_bandwidth)
    val share = ToolbarItem(R.id.share)
    val addToHomeScreen = ToolbarItem(R.id.add_to_home_screen)
    val scaleCenterCrop = ToolbarItem(R.id.scale_center_crop)
    val scaleFullWide = ToolbarItem(R.id.scale_full_wide)
    val scaleOriginal = ToolbarItem(R.id.scale_original)

    /**
     * Properties and init run in declaration order, so the ToolbarItem fields above are already in
     * toolbarItems when this first update runs.
     */
    init {
        onScreenModeUpdate()

        player.controls?.addOnPropertyChangedCallback(ObservableImpl({ onScreenModeUpdate() }))
        player.state?.addOnPropertyChangedCallback(ObservableImpl({ onPlayerStateUpdate() }))
        player.localPlayer?.addOnPropertyChangedCallback(ObservableImpl({ onPlayerStateUpdate() }))
        player.localPlayer?.scaleController?.addOnPropertyChangedCallback(ObservableImpl({ onScaleTypeUpdate() }))
        player.content?.relatedContentAvailable?.addOnPropertyChangedCallback(ObservableImpl({ onRelatedContentUpdate() }))
    }

    private fun initClickListeners() {
        // Returns false, so the click is reported to the Toolbar as not consumed.
        toolbar.setOnMenuItemClickListener { item -> item?.let { itemClick(it.itemId) }; false }
    }

    /**
     * The built-in action runs first, then any listeners added for the id; an id with no branch
     * here only runs its listeners.
     */
    private fun itemClick(@IntegerRes itemId: Int) {
        when (itemId) {
            R.id.hud -> {
                player.localPlayer?.showHudAfterPermission()
            }
            R.id.sleep_timer -> {
                player.controls?.toggleSleepTimerVisibility()
            }
            R.id.lock -> {
                player.screenLocker?.lockScreen()
            }
            R.id.recommended -> {
                player.controls?.toggleRelatedVisibility()
            }
            R.id.audio_processing_off, R.id.audio_processing_on -> {
                player.localPlayer?.setAudioProcessing()
            }
            R.id.set_small_screen -> player.orientationController?.lockPortrait()
            R.id.set_fullscreen -> {
                player.orientationController?.lockLandscape()
            }

        }
        clickListeners[itemId]?.forEach { it() }
    }

    @UiThread
    private fun onAudioProcessingUpdate() {
        player.localPlayer?.let {
            // Null when audio processing is unsupported, which hides both items; true shows only
            // the "on" item and false shows only the "off" item.
            val virtualizerOn = if (it.hasAudioProcessing) it.isAudioProcessing else null
            toolbar.menu.findItem(R.id.audio_processing_on)?.setVisible(virtualizerOn == true)
            toolbar.menu.findItem(R.id.audio_processing_off)?.setVisible(virtualizerOn == false)
        }
    }

    @UiThread
    private fun onPlayerStateUpdate() {
        // After the menu is cleared, the item setters called next find no items and change
        // nothing.
        if (player.activePlayer?.isRemote == true) {
            toolbar.menu?.clear()
            isFullscreen = null
        }
        setVisibilityOfPlayingDependentItems()
    }

    @UiThread
    private fun onRelatedContentUpdate() {
        // A null related-content flag counts as false, so the item is shown only while the local
        // player plays and the flag is true.
        val visible = player.localPlayer.state.isPlaying && player.content?.relatedContentAvailable?.get() == true
        toolbar.menu.findItem(R.id.recommended)?.setVisible(visible)
    }

    @UiThread
    private fun onScaleTypeUpdate() {
        // If the scale type can't be changed, UNSUPPORTED is shown whatever the current scale type
        // is.
        player.localPlayer?.scaleController?.let { scaleController ->
            player.playbackSettings?.delegate?.view?.showCurrentScaleType(
                    if (scaleController.canChangeScaleType)
                        PlaybackSettings.ScaleType.from(scaleController.scaleType)
                    else
                        PlaybackSettings.ScaleType.UNSUPPORTED)
        }
    }

    @UiThread
    private fun onScreenModeUpdate() {
        // setScreenMode runs first because it may rebuild the menu; the setters after it act on
        // the items of the new menu.
        setScreenMode(player.controls?.isFullscreen == true, player.content?.playableContent != null)
        setCastMedia(player.chromecastEnabled)
        onScaleTypeUpdate()
        setScreenOrientation(player.orientationController.isForceRotationEnabled)
        onAudioProcessingUpdate()
        setVisibilityOfPlayingDependentItems()
    }

    @UiThread
    private fun setHud(value: Boolean) {
        toolbar.menu.findItem(R.id.hud)?.setVisible(value)
    }

    @UiThread
    private fun setLock(value: Boolean) {
        toolbar.menu.findItem(R.id.lock)?.setVisible(value)
    }

    @UiThread
    private fun setScreenOrientation(lockerVisible: Boolean) {
        toolbar.menu.findItem(R.id.set_small_screen)?.setVisible(lockerVisible)
        toolbar.menu.findItem(R.id.set_fullscreen)?.setVisible(lockerVisible)
    }

    @UiThread
    private fun setCastMedia(chromecast: Boolean) {
        toolbar.menu.findItem(R.id.media_route_menu_item_chromecast)?.let {
            it.setVisible(chromecast)
            CastContextFactory.setUpMediaRouteButton(menu = toolbar.menu, menuId = R.id.media_route_menu_item_chromecast)
        }
    }

    @UiThread
    private fun setScreenMode(fullscreen: Boolean, hasPlayableContent: Boolean) {
        // Example: two calls with fullscreen=true and content=true, where the second returns here
        // and keeps the current menu and focus.
        if (this.isFullscreen == fullscreen && this.hasPlayableContent == hasPlayableContent)
            return
        this.isFullscreen = fullscreen
        this.hasPlayableContent = hasPlayableContent
        toolbar.menu.clear()
        // Mode menus come first, then the route and share menus, which are always inflated.
        // Example: not fullscreen with content inflates set_fullscreen, hud,
        // media_route_player_menu and player_share in that order.
        listOf(
                when {
                    fullscreen && hasPlayableContent -> listOf(
                            R.menu.player_set_small_screen,
                            R.menu.favorite_channel,
                            R.menu.player_recommended,
                            R.menu.player_scale_type,
                            R.menu.player_audio_processing,
                            R.menu.player_bandwidth,
                            R.menu.player_lock,
                            R.menu.player_hud,
                            R.menu.player_to_home_screen,
                            R.menu.player_timer
                    )
                    fullscreen && !hasPlayableContent -> listOf(R.menu.player_set_small_screen)
                    !fullscreen && hasPlayableContent -> listOf(R.menu.player_set_fullscreen, R.menu.player_hud)
                    else -> listOf()
                },
                listOf(R.menu.media_route_player_menu, R.menu.player_share)
        ).flatten().forEach(toolbar::inflateMenu)

        // New menu items carry their resource defaults, so each ToolbarItem's stored visibility is
        // pushed onto them again.
        toolbarItems.forEach { it.updateMenuItemVisibility() }
        playingDependentItemsVisible = null

        // Called after each rebuild, setting the Toolbar's single menu click listener again.
        initClickListeners()
        if (fullscreen) {
            // Focus the first toolbar view that accepts focus
            toolbar.getFocusables(View.FOCUS_RIGHT)?.firstOrNull { it.requestFocus() }
        }
    }

    @UiThread
    private fun setSleepTimer(started: Boolean?, playing: Boolean = true) {
        toolbar.menu.findItem(R.id.sleep_timer)?.let {
            // Visibility depends on playing and on the value being non-null. The flag
            // only picks the icon.
            it.setVisible(playing && started != null)
            it.setIcon(if (started == true) R.drawable.ic_timer_off_white_24dp else R.drawable.ic_timer_white_24dp)
        }
    }

    @UiThread
    private fun setVisibilityOfPlayingDependentItems() {
        // A Boolean never equals a null cache, so the first call after a reset always goes on.
        if (player.localPlayer.state.isPlaying == playingDependentItemsVisible)
            return
        val playing = player.localPlayer.state.isPlaying
        playingDependentItemsVisible = playing

        // When the sleep timer is enabled, false shows the item while playing, with the
        // not-started icon; null hides it either way.
        setSleepTimer(if (sleepTimerEnabled) false else null, playing)
        // HUD needs both availability and playback; lock depends on playback alone.
        setHud(player.localPlayer.isHudAvailable && playing)
        setLock(playing)
        onRelatedContentUpdate()
    }

    @UiThread
    fun update() {
        onScreenModeUpdate()
    }

    inner class ToolbarItem(private val id: Int) {
        /**
         * The setter pushes the value to the current menu at once. If the item is absent, nothing
         * changes now, but the value is kept for the next rebuild.
         */
        var visible = false
            set(value) {
                field = value
                updateMenuItemVisibility()
            }
        private fun findItem() = toolbar.menu.findItem(id)

        init {
            // Adding itself here is what lets setScreenMode reapply this item's visibility.
            toolbarItems += this
        }

        fun addOnClickListener(listener: () -> Unit) {
            // Creates the list on the first listener for this id and appends each later one.
            clickListeners.getOrPut(id, { mutableListOf() }) += listener
        }

        internal fun updateMenuItemVisibility() {
            findItem()?.setVisible(visible)
        }
    }
}
