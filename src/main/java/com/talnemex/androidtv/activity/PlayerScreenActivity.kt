/*
 * Hosts the player screen. It turns the launch intent into a playback source and a presenter,
 * builds the view with routing, picture-in-picture and transition helpers, and forwards key, back
 * and lifecycle events. The presenter's playback flag decides whether leaving the screen enters
 * picture-in-picture and which visible-behind request is made on pause. A later intent with a
 * content identity swaps content in the existing presenter instead of building a new one.
 */
package com.talnemex.androidtv.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import com.talnemex.androidtv.core.MvpActivity
import com.talnemex.androidtv.mvp.contracts.PlayerContentSource
import com.talnemex.androidtv.mvp.presenter.player.PlayerScreenPresenter
import com.talnemex.androidtv.mvp.view.PlayerScreenView
import com.talnemex.androidtv.pictureinpucture.PictureInPictureFactory
import com.talnemex.androidtv.pictureinpucture.PictureInPictureHelper
import com.talnemex.androidtv.volume.DefaultVolumeController
import com.talnemex.androidtv.volume.LauncherRcuVolumeController
import com.talnemex.androidtv.volume.VolumeEventListener
import com.talnemex.app.IntentActions
import com.talnemex.features.player.related.RelatedContentContext
import com.talnemex.leanback.R
import com.talnemex.leanback.items.MediaFileItem
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.MatchHighlightItem
import com.talnemex.v3.items.TrailerItem
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.androidtv.transition.ActivityTransitionHelper

class PlayerScreenActivity : MvpActivity<PlayerScreenPresenter, PlayerScreenView>() {

    /**
     * The factory may return null, so every use goes through a safe call; the helper is created on
     * first access.
     */
    private val pictureInPictureModeHelper: PictureInPictureHelper? by lazy {
        PictureInPictureFactory.create(this)
    }

    override fun createPresenter(): PlayerScreenPresenter {
        val isLauncher = resources.getBoolean(R.bool.is_launcher)
        val itemExtra = intent.getSerializableExtra("item")
        val relatedContentContextExtra = intent.getSerializableExtra("related_content_context")
        // A missing extra and an extra of another type both fall back to
        // RelatedContentContext.Empty.
        val relatedContentContext = relatedContentContextExtra as? RelatedContentContext
            ?: RelatedContentContext.Empty
        val volumeController: VolumeEventListener =
            if (isLauncher) LauncherRcuVolumeController() else DefaultVolumeController()

        // The item extra's runtime type picks the source. With no usable item, the id and type
        // extras are parsed instead, and the !! throws when they yield no identity, so the screen
        // cannot start without content.
        val source = when (itemExtra) {
            is ContentIdentity -> PlayerContentSource.Content(itemExtra)
            is TrailerItem -> PlayerContentSource.Trailer(itemExtra)
            is MatchHighlightItem -> PlayerContentSource.MatchHighlight(itemExtra)
            is MediaFileItem -> PlayerContentSource.MediaFile(itemExtra)
            else -> PlayerContentSource.Content(parseContentIdentity()!!)
        }

        // The last argument lets the presenter toggle FLAG_SECURE on this window, which keeps its
        // content out of screenshots and non-secure displays.
        return PlayerScreenPresenter(
            source,
            volumeController,
            intent,
            { secure: Boolean ->
                if (secure) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
                }
            }
        ).apply {
            setRelatedContentContext(relatedContentContext)
        }
    }

    override fun createView(): PlayerScreenView {
        setContentView(R.layout.activity_player_screen_tv)
        return PlayerScreenView(
            this,
            RouterImpl(this),
            this,
            pictureInPictureModeHelper,
            ActivityTransitionHelper(this)
        ).apply { setPictureInPictureActive(isPictureInPictureActive) }
    }

    @Suppress("DEPRECATION")
    fun updateVisibleBehind(): Boolean {
        val isPlaying = presenter?.isPlaybackActive() == true
        // Playing with a supported picture-in-picture helper asks not to stay visible behind.
        // Playing on SDK 24 or 25 without one asks to stay visible. Anything else, including
        // having no presenter, asks not to. The method always returns true.
        when {
            isPlaying && isPictureInPictureActive -> requestVisibleBehind(false)
            isPlaying && isPipSupportedSdk -> requestVisibleBehind(true)
            else -> requestVisibleBehind(false)
        }
        return true
    }

    override fun onBackPressed() {
        // Super runs only when there is no presenter or its handler yields null.
        presenter?.onBackPressed() ?: super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pictureInPictureModeHelper?.setup()
    }

    /**
     * The view gets the key first; super is reached only when the view is absent or does not
     * report the key as handled.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean =
        view?.handleKeyDown(event) == true || super.onKeyDown(keyCode, event)

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // The view sees every key-up, but its answer is ignored and super always runs.
        view?.handleKeyUp(event)
        return super.onKeyUp(keyCode, event)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only a ContentIdentity item changes content; a trailer, highlight, media file or no item
        // leaves playback and the related context as they were.
        val itemExtra = intent.getSerializableExtra("item")
        val relatedContentContext = (intent.getSerializableExtra("related_content_context") as? RelatedContentContext)
            ?: RelatedContentContext.Empty
        (itemExtra as? ContentIdentity)?.let { identity ->
            runOnPresenter {
                changeContent(identity)
                setRelatedContentContext(relatedContentContext)
            }
        }
    }

    /** Leaving the player while it plays keeps the video on in picture-in-picture. */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        if (presenter?.isPlaybackActive() == true) pictureInPictureModeHelper?.enter()
    }

    override fun onPause() {
        // The view is told picture-in-picture is active before pausing; onResume resets it from
        // the helper's support flag.
        view?.setPictureInPictureActive(true)
        updateVisibleBehind()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        view?.setPictureInPictureActive(isPictureInPictureActive)
    }

    private val isPictureInPictureActive: Boolean
        get() = pictureInPictureModeHelper?.isSupported == true

    private val isPipSupportedSdk: Boolean
        get() = Build.VERSION.SDK_INT in Build.VERSION_CODES.N until Build.VERSION_CODES.O

    private fun parseContentIdentity(): ContentIdentity? {
        // Gives null when there is no id extra. For id "42", type "film" gives film("42"); no type
        // with the VIEW_CONTENT action gives fromDeepLink("42"); no type with any other action
        // gives null.
        return intent.getStringExtra("id")?.let { id ->
            val type = intent.getStringExtra("type")
            when (type) {
                "episode" -> ContentIdentity.episode(id)
                "series" -> ContentIdentity.series(id)
                "film" -> ContentIdentity.film(id)
                "channel" -> ContentIdentity.channel(id)
                // A missing or unknown type falls back to the view action
                else -> if (intent.action == IntentActions.VIEW_CONTENT) {
                    ContentIdentity.fromDeepLink(id)
                } else {
                    null
                }
            }
        }
    }
}
