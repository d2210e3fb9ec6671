/*
 * Plays a trailer or match highlight passed as the serializable "item" argument, then closes
 * itself. onCreate turns the item into PlayableContent and binds a PlayerController to the player
 * layout. The controller has rotation locked and the screen locker, Chromecast and HUD off. A
 * state callback switches to fullscreen landscape once playback is prepared and finishes the
 * activity when it later goes idle. onKeyDown sends volume keys to the controller only during
 * prepared local playback.
 */
package com.talnemex.activity

import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import android.view.KeyEvent
import android.view.WindowManager
import com.talnemex.smartphone.R
import com.talnemex.utils.BRJava
import com.talnemex.utils.binding.ObservableImpl
import com.talnemex.v3.items.MatchHighlightItem
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.TrailerItem
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.viewmodel.player.PlayerController
import com.talnemex.widgets.BaseImageView

class ExtraVideoActivity : ViewModelContextActivityDeprecated() {
    /**
     * Set when the player reports prepared, so the idle state seen before preparation does not
     * close the activity.
     */
    private var playerPrepared = false

    private lateinit var playerController: PlayerController

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Any other argument type throws, so the activity fails at once instead of opening with
        // nothing to play.
        val playableContent = when (val data = argumentsSafe.getSerializable("item")) {
            is TrailerItem -> PlayableContent.fromTrailer(data)
            is MatchHighlightItem -> PlayableContent.fromHighlight(data)
            else -> throw IllegalArgumentException("Content not supported: $data")
        }

        val binding = DataBindingUtil.setContentView<ViewDataBinding>(this, R.layout.player)

        playerController = PlayerController(this, RouterImpl(this), true).apply {
            orientationController.setForceRotationEnabled(false)
            orientationController.setForceLockEnabled(true)
            screenLocker.isScreenLockerEnabled = false
            setChromecastEnabled(false)
            localPlayer.setHudAvailable(false)
            content.setPlayableContent(playableContent, null, null)
        }
        binding.setVariable(BRJava.MODEL, playerController)

        findViewById<BaseImageView>(R.id.preview).setImageEntity(playableContent.preview)

        findViewById<Toolbar>(R.id.playerToolbar).setNavigationIcon(R.drawable.ic_cross)
        findViewById<Toolbar>(R.id.playerToolbar).setNavigationOnClickListener { navigateUp() }
        title = playableContent.title

        window.setBackgroundDrawableResource(R.color.player_background)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Close once playback goes idle after having been prepared; go fullscreen landscape when prepared
        playerController.state.addOnPropertyChangedCallback(ObservableImpl({
            when {
                // The idle case is checked first and clears the flag, so only an idle state that
                // follows preparation finishes the activity.
                playerController.state.isIdle && playerPrepared -> {
                    playerPrepared = false
                    finish()
                }
                playerController.state.isPrepared -> {
                    playerController.controls.setFullscreen(true)
                    playerController.orientationController.forceLockLandscape()
                    playerPrepared = true
                }
            }
        }))
        // Called after the callback is registered, so state changes caused by starting playback
        // reach it.
        playerController.play()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Remote playback and unprepared states fall through to the default Activity key handling.
        if (playerController.state.isPrepared && !playerController.activePlayer.isRemote) {
            when (event.keyCode) {
                // The key counts as consumed only when changeVolume returns true.
                KeyEvent.KEYCODE_VOLUME_UP -> return playerController.volumeModel.changeVolume(1)
                KeyEvent.KEYCODE_VOLUME_DOWN -> return playerController.volumeModel.changeVolume(-1)
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
